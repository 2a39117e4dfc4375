package app.common;

import app.trade.TradeRequest;

/**
 * Subclasses only need to implement onFailure; errors are routed to it, and the remaining
 * callbacks do nothing unless overridden.
 */
public abstract class CallbackAdapter implements TradeRequest.TradeCallback 
{    
    /** The request being sent through this callback, taken when it is about to connect. */
    private TradeRequest current;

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
        current = task;
    }

    @Override
    public void onProgress(TradeRequest task, Object result) 
    {
        onFailure(task, new Exception("Operation Fail"));
    }

    public abstract void onFailure(TradeRequest task, Exception ex);

    /** Cancels the request in flight, so its reply reaches onStart instead of onResult. */
    public void cancel()
    {
        if (current != null)
            current.setCancelled(true);
    }

    /** Forgets the last request before this callback serves a new one. */
    public void reset()
    {
        current = null;
    }
}
