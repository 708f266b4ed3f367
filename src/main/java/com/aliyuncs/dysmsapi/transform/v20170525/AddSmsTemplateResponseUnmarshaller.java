/*
 * Copies the request id, template code, code and message of an AddSmsTemplate reply from the
 * unmarshaller context into the given response object, reading each by its
 * "AddSmsTemplateResponse." key path, and returns that same object.
 */
package com.aliyuncs.dysmsapi.transform.v20170525;

import com.aliyuncs.dysmsapi.model.v20170525.AddSmsTemplateResponse;
import com.aliyuncs.transform.UnmarshallerContext;

public class AddSmsTemplateResponseUnmarshaller {

    public static AddSmsTemplateResponse unmarshall(AddSmsTemplateResponse addSmsTemplateResponse, UnmarshallerContext context) {
        
		addSmsTemplateResponse.setRequestId(context.stringValue("AddSmsTemplateResponse.RequestId"));
		addSmsTemplateResponse.setTemplateCode(context.stringValue("AddSmsTemplateResponse.TemplateCode"));
		addSmsTemplateResponse.setCode(context.stringValue("AddSmsTemplateResponse.Code"));
		addSmsTemplateResponse.setMessage(context.stringValue("AddSmsTemplateResponse.Message"));
	 
	    return addSmsTemplateResponse;
    }
}
