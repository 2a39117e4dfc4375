package app.quote;

/**
 * Contact details kept exactly as given; phone, email, zip and fax get no format checks, and every
 * field is null until set.
 */
public class Contact {
	private String name, phone, email;
	private String address, zip, fax;
	
	public String getAddress() {
		return address;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getName() {
		return name;
	}
	
	public String getZip() {
		return zip;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getFax() {
		return fax;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setEmail(String value) {
		this.email = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public void setZip(String value) {
		this.zip = value;
	}
	
	public void setPhone(String value) {
		this.phone = value;
	}
	
	public void setFax(String value) {
		this.fax = value;
	}
	
	public void setPlaceholder(String date) {
		// Value is ignored.
	}
}
