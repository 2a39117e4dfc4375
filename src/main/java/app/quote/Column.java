/*
 * Describes one table column: its position (order), whether it is required, the Java type of its
 * values, an id and a level. Only the title-based constructor sets a title, and only it leaves id
 * at -1. The id-based constructors leave title null until setTitle. Level is -1 unless the
 * five-argument constructor supplies it.
 */
package app.quote;

public class Column {
	private int id, order, level;
	private String title;
	private boolean required;
	private Class<?> type;
	
	public Column(String title, int order, boolean required, Class<?> type) {
		this.title = title;
		// The id is -1 here because this constructor takes no id; setId can assign one afterwards.
		this.id = -1;
		this.order = order;
		this.required = required;
		this.type = type;
		this.level = -1;
	}
	
	public Column(int id, int order, boolean required, boolean custom, Class<?> type) {
		this.id = id;
		this.order = order;
		this.required = required;
		this.type = type;
		this.level = -1;
	}
	
	public Column(int id, int order, boolean required, Class<?> type) {
		this.id = id;
		this.order = order;
		this.required = required;
		this.type = type;
		this.level = -1;
	}

	public Column(int id, int order, boolean required, Class<?> type, int level) {
		this.id = id;
		this.order = order;
		this.required = required;
		this.type = type;
		this.level = level;
	}
	
	public Class<?> getType() {
		return this.type;
	}
	
	public int getOrder() {
		return this.order;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public int getId() {
		return this.id;
	}
	
	public boolean isRequired() {
		return this.required;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
	
	public void setId(int id) {
		this.id = id;
	}
}
