/*
 * Holds the state of one trade request: a required callback fixed at construction, a record, a
 * type, a cancelled flag and an integer-keyed property map. The map passed in is kept as is, not
 * copied. When it is null, setProperty creates an insertion-ordered LinkedHashMap on first use,
 * and until then getProperty and getPropertyKeys return null.
 */
package app.trade;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base implementation of trade request
 */
public class TradeRequestImpl implements TradeRequest {

	private BaseRecord record;
	private short type;
	private boolean cancelled = false;
	private final TradeCallback callback;
	private Map<Integer, Object> properties;

	/**
	 * Initialize an ordered trade request with given parameters
	 * 
	 * @param inputProps properties to add
	 * @param _handler callback to be created
	 */
	public TradeRequestImpl(Map<Integer, Object> inputProps, TradeCallback _handler) {
		//valid handler must be passed
		if (_handler == null)
			throw new NullPointerException("Missing 'oHandler' in the arguments");
		this.callback = _handler;
		this.properties = inputProps;
	}

	public BaseRecord getRecord(){
		return record;
	}

	public void setProperty(int key, Object value) {

		if (this.properties == null)
			this.properties = new LinkedHashMap<Integer, Object>();
		this.properties.put(key, value);
	}

	public void setRecord(BaseRecord record) {
		this.record = record;
	}

	public void setCancelled(boolean bStatus) {
		this.cancelled = bStatus;
	}

	public TradeCallback getCallback() {
		return callback;
	}

	public short getType(){
		return this.type;
	}

	public Object getProperty(int iKey){
		return (this.properties == null)?null:properties.get(iKey);
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	 public Iterator<Integer> getPropertyKeys(){
		 return (this.properties == null)?null:properties.keySet().iterator();
	  }

	public void setType(short type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder oTemp = new StringBuilder();
		oTemp.append("TradeRequest@").append(hashCode());
		// callback is never null here, because the constructor rejects a null handler.
		oTemp.append("[Callback:").append(callback.toString());
		oTemp.append("Props:").append(properties);
		return oTemp.toString();
	}


}
