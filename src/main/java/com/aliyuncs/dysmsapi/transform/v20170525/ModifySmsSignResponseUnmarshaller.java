/*
 * Fills the given ModifySmsSign response with the request id, sign name, code and message, each
 * read as a string under its "ModifySmsSignResponse." key in the context, and returns that same
 * object rather than a new one.
 */
package com.aliyuncs.dysmsapi.transform.v20170525;

import com.aliyuncs.dysmsapi.model.v20170525.ModifySmsSignResponse;
import com.aliyuncs.transform.UnmarshallerContext;

public class ModifySmsSignResponseUnmarshaller {

    public static ModifySmsSignResponse unmarshall(ModifySmsSignResponse modifySmsSignResponse, UnmarshallerContext context) {
        
		modifySmsSignResponse.setRequestId(context.stringValue("ModifySmsSignResponse.RequestId"));
		modifySmsSignResponse.setSignName(context.stringValue("ModifySmsSignResponse.SignName"));
		modifySmsSignResponse.setCode(context.stringValue("ModifySmsSignResponse.Code"));
		modifySmsSignResponse.setMessage(context.stringValue("ModifySmsSignResponse.Message"));
	 
	    return modifySmsSignResponse;
    }
}
