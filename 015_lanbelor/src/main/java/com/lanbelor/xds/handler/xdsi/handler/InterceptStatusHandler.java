/*
 * Answers an HTTP status query by asking the shared StatusInfo instance for a JSON status of the
 * transaction and writing it as the response body. A null status gives 204 with no body, otherwise
 * 200 with the JSON encoded as UTF-8. The response output stream is closed on every path, and
 * failures are rethrown as an internal service error.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.handler.xdsi.impl.StatusInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class InterceptStatusHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>
{
    /**
     * Adds only a log line naming the concrete class to the base load hook.
     */
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        STLSoapSysOut lg = new STLSoapSysOut();
        
        lg.info(this.getClass() + " classLoaded");
    }
        
    
      
	@Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException
    {
		
		try 
        {
			JSONObject jdata = StatusInfo.getInstance().status(trans);
			// No status for this request means there is nothing to report, so the answer is 204
			// and the body stays empty.
			if (jdata == null)
			{
	        	trans.data().httpRsp().setStatus(204);
	        	return HandlerTerminationCondition.CONTINUE;
			}
       
        	trans.data().httpRsp().setStatus(200);
        	trans.data().httpRsp().addHeader("Content-Type", "application/json; charset=UTF-8");
			
        	// The JSON text is encoded explicitly as UTF-8 so the bytes match the charset declared
        	// in the Content-Type header.
        	byte[] message = jdata.toString().getBytes(StandardCharsets.UTF_8);
            
            trans.data().httpRsp().getOutputStream().write(message);
            return HandlerTerminationCondition.CONTINUE;
        
		} 
        catch (Exception e)
        {
            // The transaction is marked as not handled before the failure is wrapped with this
            // handler's name and rethrown.
            trans.exceptionsHandled(false);
            throw new SException(SExceptionInfoSOO.InternlServiceError, this.getName(), e);
        }
		finally
        {
			// This runs after either return and after the throw, so the stream is closed for 204,
			// 200 and failure alike; a close error is only logged so it cannot replace the result
			// or the original exception.
			trans.stl().debug("close outputstream.");
            try
            {
            	trans.data().httpRsp().getOutputStream().close();
            } 
            catch (IOException e) 
            {
            	trans.stl().warn("Unable to close servlet output stream",e);
            }
            
		    
        }
	}
   
}
