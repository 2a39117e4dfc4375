/*
 * Implements every TradeCallback event with an empty body, so a subclass overrides only the events
 * it needs and any other event is silently ignored.
 */
package app.trade;

/**
 * No operation implementation for Trade Callback. Can be used
 * as starting point for implementation
 */
public class NoOpTradeCallback implements TradeRequest.TradeCallback {

	@Override
	public void onStart() {}

	@Override
	public void onResult(TradeRequest request, Object result) {}

	@Override
	public void onError(TradeRequest request, Exception error) {}

	@Override
	public void onCancelled(TradeRequest request) {}

	@Override
	public void onFinished(TradeRequest request) {}

	@Override
	public void onProgress(TradeRequest request, Object obj) {}

}
