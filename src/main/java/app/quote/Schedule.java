/*
 * Settings record with names, a code, hidden and enabled switches, four text slots that start as
 * "", and five single-letter flags. setFlags loads the flags from a string of characters, and
 * isFlagged reads one back by its letter.
 */
package app.quote;

public class Schedule {
	private String name, label, code;
	private boolean hidden = false, enabled = false;
	private String prefix = "", first = "", second = "", third = "";
	// Flags indexed by type letter: L, E, S, A, O.
	private boolean flags[] = new boolean[5];
	
	public Schedule() {
		//Do nothing
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getThird() {
		return third;
	}
	
	public String getName() {
		return name;
	}
	
	public String getFirst() {
		return first;
	}
	
	public String getSecond() {
		return second;
	}
	
	public boolean isFlagged(String type) {
		// Only a single-character type can match; a longer or empty string returns false, and a
		// null type throws. Letters are case-sensitive, so "l" returns false.
		if (type.length() != 1)
			return false;
		
		switch (type.charAt(0)) {
			case 'L':
				return flags[0];
			case 'E':
				return flags[1];
			case 'S':
				return flags[2];
			case 'A':
				return flags[3];
			case 'O':
				return flags[4];
			default:
				return false;
		}
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setThird(String third) {
		this.third = third;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setFirst(String first) {
		this.first = first;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Each character sets the flag at the same position, true only for 'Y'. For example, "YNY"
	 * turns L and S on and E off, leaving A and O as they were. Characters past the fifth are
	 * ignored, and a null value throws.
	 */
	public void setFlags(String value) {
		int limit = this.flags.length;
		for (int i = 0; i < limit && i < value.length(); i++) {
			if (value.charAt(i) == 'Y')
				this.flags[i] = true;
			else
				this.flags[i] = false;
		}
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
