/*
 * Serializable holder for one event's texts, score and start and end times, filled through setters
 * and read through getters. Most strings start as "", so their getters return non-null until a
 * setter stores null. Detail starts null, and score and both times start at 0.
 */
package app.quote;

import java.io.Serializable;

public class Event implements Serializable {
	private String unit = "", venue = "", title = "", detail;
	private String source = "", summary = "", author = "";
	private float score;
	/**
	 * Both times are plain longs stored as given. Nothing checks that endTime is not before
	 * startTime, and setting one never changes the other.
	 */
	private long startTime, endTime;
	
	public String getAuthor() {
		return author;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public float getScore() {
		return score;
	}
	
	public String getTitle() {
		return title;
	}

	public String getVenue() {
		return venue;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long value) {
		this.endTime = value;
	}
	
	public void setAuthor(String value) {
		this.author = value;
	}
	
	public void setSummary(String value) {
		this.summary = value;
	}

	public void setScore(float value) {
		this.score = value;
	}

	public void setDetail(String value) {
		this.detail = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void setVenue(String value) {
		this.venue = value;
	}

	public void setSource(String value) {
		this.source = value;
	}

	public void setStartTime(long value) {
		this.startTime = value;
	}

	public void setUnit(String value) {
		this.unit = value;
	}
}
