/*
 * Holds one annotation record, built either from a single ';'-separated string or field by field
 * through setters, and is Serializable so it can be stored or passed whole. The parsing
 * constructor and the label, note and description setters all turn null into "", so after either
 * path those three getters never return null. Code is kept exactly as given, and level stays 0
 * until setLevel.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import java.io.Serializable;

public class Annotation implements Serializable {
	private String description, code, label, note;
	private int level;
	
	public Annotation() { }
	
	public Annotation(String data) {
		// The four tokens are read in a fixed order: code, label, note, description. Reordering
		// these lines changes which field each position in the string fills.
		Tokenizer2 tokenizer = Tokenizers.tokenize(data, ";");
		this.code = tokenizer.nextToken();
		this.label = tokenizer.nextToken();
		this.note = tokenizer.nextToken();
		this.description = tokenizer.nextToken();
		if (this.label == null) this.label = "";
		if (this.note == null) this.note = "";
		if (this.description == null) this.description = "";
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getCode() {
		return code;
	}
	
	public int getLevel() {
		return level;
	}
	
	/* 	----------------------------------- SETTER'S ----------------------------------------*/
	public void setNote(String value) {
		this.note = value;
		if (this.note == null) this.note = "";
	}
	
	public void setDescription(String value) {
		this.description = value;
		if (this.description == null) this.description = "";
	}
	
	public void setLabel(String value) {
		this.label = value;
		if (this.label == null) this.label = "";
	}
	
	public void setCode(String value) {
		this.code = value;
	}

	public void setLevel(int value) {
		this.level = value;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
	
	
	public String getNote() {
		return note;
	}
}
