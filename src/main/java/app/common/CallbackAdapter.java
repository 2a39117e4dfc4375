package app.common;

import app.trade.TradeRequest;

/**
 * Subclasses only need to implement onFailure; errors are routed to it, and the remaining
 * callbacks do nothing unless overridden.
 */
public abstract class CallbackAdapter implements TradeRequest.TradeCallback 
{    
    @Override
    public void onStart()
    {

    }

    @Override
    public void onError(TradeRequest task, Exception error) 
    {
        onFailure(task, error);
    }

    @Override
    public void onCancelled(TradeRequest task) 
    {
        
    }
    
    @Override
    public void onFinished(TradeRequest task)
    {
        
    }

    @Override
    public void onProgress(TradeRequest task, Object result) 
    {
        onFailure(task, new Exception("Operation Fail"));
    }

    public abstract void onFailure(TradeRequest task, Exception ex);
}
