package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.bytes.Bytes;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Applies the active ByteRplc children in order to the request byte stream. Only rqMsgByteStream
 * is meant to be used.
 */
public class V2ByteReplaceHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack#execute(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance)
	 */
	public HandlerTerminationCondition execute(SusiTransactionInstance data) throws SException {
		throw new SException(SExceptionInfo.NotImplemented, "the execute<SusiTransactionInstance> of the V2ByteReplaceHandler should not be called");
	}

	public void rqMsgByteStream(V2TransactionData msg, STL stl) throws SException {
		stl.startPart(getClass(), "execute");
		stl.debug("start to execute handler :"+this.handler().buildCfgHierarchyInfo());

		IteratorCOB<ByteRplc> it = new IteratorCOBImpl(ByteRplc.class, this.handler().getChilds());
		for(ByteRplc rplc : it){
			if(!rplc.isActive())
				continue;
			
			// Read again for each rule, so every rule sees the result of the previous one.
			byte[] inBuffer = msg.rqMsgByteStream().toByteArray();
			stl.trace("handle replace '"+rplc.rplcBytes()+"' with :"+rplc.newBytes());
			
			int replaceStartIndex = 0; //index to start replace logic - default is position 0 (to also replace the full message)
			int startPosition = 0;
			int endPosition = inBuffer.length; //default to the end of the message

			//check / calculate start positions in stream
			if(rplc.startFilter() != null){
				//if a start filter is given and didn't match => do not use this rplc
				startPosition = Bytes.indexOfKPM(inBuffer,rplc.startFilter().getBytes(), 0, inBuffer.length);
				// If the start filter is configured but not found, this rule is skipped entirely.
				if(startPosition == -1){
					stl.trace("StringRplc startFilter '"+rplc.startFilter()+"' did NOT match, do not use :"+rplc.buildCfgHierarchyInfo());
					continue;
				}
				else{
					//else flag the start position which is used for all other lookups
					replaceStartIndex = startPosition;
					stl.trace("startIndex is :"+replaceStartIndex);
				}
			}
						
			//check / calculate end positions in stream
			if(rplc.endFilter() != null){
				//if a end filter is given and didn't match => do not use this rplc
				endPosition = Bytes.indexOfKPM(inBuffer,rplc.endFilter().getBytes(), replaceStartIndex, inBuffer.length);
				// The end filter is searched only from the start filter position on, so an end
				// filter that occurs only earlier makes the rule skip.
				if(endPosition == -1){
					stl.trace("StringRplc endFilter '"+rplc.endFilter()+"' did NOT match, do not use :"+rplc.buildCfgHierarchyInfo());
					continue;
				}
			}
			stl.trace("startIndex is :"+replaceStartIndex+", endIndex :"+endPosition);

			int copyStart = replaceStartIndex;
			ByteArrayOutputStream outA = null;
			while(true){
				byte[] pattern = rplc.rplcBytes().getBytes();
				// Matches are searched only from copyStart up to endPosition, but everything after
				// the last match is copied unchanged. With "AB|AB", startFilter "|", rplcBytes "A"
				// and newBytes "X", the result is "AB|XB".
				int i = Bytes.indexOfKPM(inBuffer,pattern, copyStart, endPosition);
	            if (i > -1){
	            	// Created only on the first match. The bytes before the start filter are
	            	// copied once, unchanged.
	            	if(outA == null){
	            		outA = new ByteArrayOutputStream();
						stl.trace("create outPutStream and write 0 toStart :"+replaceStartIndex);
	            		outA.write(inBuffer, 0, replaceStartIndex);	            		
					}
					stl.trace("write from :"+copyStart+", to :"+i);
	                outA.write(inBuffer, copyStart, i-copyStart);
	                try {
	                	stl.trace("write :"+rplc.newBytes());
						outA.write(rplc.newBytes().getBytes());
					} catch (IOException e) {
						throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), e);
					}
	                // Scanning resumes after the match, so inserted newBytes are never scanned
	                // again, even if they contain rplcBytes.
	                copyStart = i+pattern.length;
	                
	            } else{
	            	break;
	            }
			}
			
			if(outA != null){
				stl.trace("write rest from :"+copyStart+", len :"+(inBuffer.length-copyStart));
				outA.write(inBuffer, copyStart, inBuffer.length-copyStart);
			} else{
				stl.trace("pattern '"+rplc.rplcBytes()+"' not found in message");
			}
			
			//if a change was written to cache => replace inbuffer with cache
			if(outA != null)
				msg.rqMsgByteStream(outA);
		}
		stl.stopActPart();
	}
}
