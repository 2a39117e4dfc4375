package app.trade;

import java.util.Iterator;

/**
 * A Trade request abstraction level, which provides all the parameters 
 * necessary to carry out the transaction
 */
public interface TradeRequest {

	/**
	 * Return the trade record to be used in the trade processing
	 * 
	 * @return trade record
	 */
	BaseRecord getRecord();
	/**
	 * Set property for the created Trade
	 * 
	 * @param key key to a set property
	 * @param value value for the given key
	 */
	void setProperty(int key, Object value);
	/**
	 * Set the trade record for the record operation
	 * @param bRecord the {@link BaseRecord} related to this trade request
	 */
	void setRecord(BaseRecord bRecord);
	/**
	 * Set status for Trade request, <code>true</code> would result in 
	 * the cancellation of the previous transaction
	 * @param bStatus boolean signifying termination of the operation
	 */
	void setCancelled(boolean bStatus);
	/**
	 *Inspect the trade request callback
	 * @return created preference object for request
	 */
	TradeCallback getCallback();
	/**
	 * Returns the trade request type
	 * @return trade request type
	 */
	short getType();
	/**
	 * Retrieve trade property object from given key
	 * @param iKey key to the property object
	 * @return stored object for given object key
	 */
	Object getProperty(int iKey);
	/**
	 * Obtain the trade request status
	 * @return boolean trade status
	 */
	boolean isCancelled();
	/**
	 * Retrive all key to the trade request related properties
	 * @return iterator with all property keys
	 */
	Iterator<Integer> getPropertyKeys();
	/**
	 * Set the trade request type
	 * @param reqType the trade type
	 */
	void setType(short reqType);

	/**
	 * The callback used by the request made to communicate life cycle events of the processing
	 * unit
	 */
	static interface TradeCallback{
		
		/**
		 * Notify the consumer start of the operation
		 */
		void onStart();
		/**
		 * Report back if the trade request transaction was carried out
		 * successfully
		 * @param request the trade request, which identifies the operation
		 * @param result the result obtained or operated on
		 */
		void onResult(TradeRequest request, Object result);
		/**
		 * Reporting back any kind of middleware error
		 * @param request the request as part of which the error has taken place
		 * @param error the error detail
		 */
		void onError(TradeRequest request, Exception error);
		/**
		 * This is an acknowledgment from the service that the RequestCancel or a Reset
		 * has completed and any working orders mentioned in the original request have canceled. 
		 * No executions associated with the original request will be sent after sending this message.
		 * @param request the user request for order cancellation
		 */
		void onCancelled(TradeRequest request);
		/**
		 * This is an acknowledgment from the service that the current operational state is finished
		 * @param request the user request being associated with this operational state
		 */
		void onFinished(TradeRequest request);
		/**
		 * A progress mark for the incoming data with certain state of processing reported back
		 * @param request the user request for callback
		 * @param obj holder for the progress state
		 */
		void onProgress(TradeRequest request, Object obj);
	}

}
