/*
 * Carries the placement values that a screen hands to the bubble popup. Each value has two getters
 * that read the same field.
 */
package app.quote;

/**
 * Where the CAS/POS/VCM bubble opens: the side it aligns to, the height of the content above the
 * bubble button, the button's height (the offset below that content) and the button's position in
 * window coordinates. The quote screen and the teletext screen read it under two sets of names.
 */
public class BubblePopupInfo {
	private boolean alignLeft;
	private int height;
	private int offset;
	/**
	 * The array is stored and returned as is, so a change made by its creator or by any reader is
	 * seen by all of them.
	 */
	private int[] location;

	public BubblePopupInfo(boolean alignLeft, int height, int offset, int[] location) {
		this.alignLeft = alignLeft;
		this.height = height;
		this.offset = offset;
		this.location = location;
	}

	public boolean isAlignLeft() {
		return alignLeft;
	}

	public int getHeight() {
		return height;
	}

	public int getOffset() {
		return offset;
	}

	public int[] getLocation() {
		return location;
	}

	/**
	 * Same value as getHeight; getButtonHeight and getButtonLocation mirror getOffset and
	 * getLocation in the same way.
	 */
	public int getContentHeight() {
		return height;
	}

	public int getButtonHeight() {
		return offset;
	}

	public int[] getButtonLocation() {
		return location;
	}
}
