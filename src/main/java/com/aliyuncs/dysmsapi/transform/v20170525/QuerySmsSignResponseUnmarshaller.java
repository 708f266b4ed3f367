/*
 * Populates a QuerySmsSign response from the context: request id, code, message, reason, sign name
 * and create date are read as strings, while SignStatus alone is read through integerValue, each
 * under a "QuerySmsSignResponse." key; the passed object is filled in place and returned.
 */
package com.aliyuncs.dysmsapi.transform.v20170525;

import com.aliyuncs.dysmsapi.model.v20170525.QuerySmsSignResponse;
import com.aliyuncs.transform.UnmarshallerContext;

public class QuerySmsSignResponseUnmarshaller {

    public static QuerySmsSignResponse unmarshall(QuerySmsSignResponse querySmsSignResponse, UnmarshallerContext context) {
        
		querySmsSignResponse.setRequestId(context.stringValue("QuerySmsSignResponse.RequestId"));
		querySmsSignResponse.setCode(context.stringValue("QuerySmsSignResponse.Code"));
		querySmsSignResponse.setMessage(context.stringValue("QuerySmsSignResponse.Message"));
		querySmsSignResponse.setSignStatus(context.integerValue("QuerySmsSignResponse.SignStatus"));
		querySmsSignResponse.setReason(context.stringValue("QuerySmsSignResponse.Reason"));
		querySmsSignResponse.setSignName(context.stringValue("QuerySmsSignResponse.SignName"));
		querySmsSignResponse.setCreateDate(context.stringValue("QuerySmsSignResponse.CreateDate"));
	 
	    return querySmsSignResponse;
    }
}
