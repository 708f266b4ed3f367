/*
 * Reads the request id, template code, code and message of a ModifySmsTemplate reply as strings
 * from the context, each under a "ModifySmsTemplateResponse." key, sets them on the passed
 * response and hands back that same instance.
 */
package com.aliyuncs.dysmsapi.transform.v20170525;

import com.aliyuncs.dysmsapi.model.v20170525.ModifySmsTemplateResponse;
import com.aliyuncs.transform.UnmarshallerContext;

public class ModifySmsTemplateResponseUnmarshaller {

    public static ModifySmsTemplateResponse unmarshall(ModifySmsTemplateResponse modifySmsTemplateResponse, UnmarshallerContext context) {
        
		modifySmsTemplateResponse.setRequestId(context.stringValue("ModifySmsTemplateResponse.RequestId"));
		modifySmsTemplateResponse.setTemplateCode(context.stringValue("ModifySmsTemplateResponse.TemplateCode"));
		modifySmsTemplateResponse.setCode(context.stringValue("ModifySmsTemplateResponse.Code"));
		modifySmsTemplateResponse.setMessage(context.stringValue("ModifySmsTemplateResponse.Message"));
	 
	    return modifySmsTemplateResponse;
    }
}
