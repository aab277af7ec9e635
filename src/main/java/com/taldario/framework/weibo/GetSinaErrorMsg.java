/*
 * Turns a Sina Weibo response string into a Chinese user message. It reads the five characters
 * after the last "error":" marker and maps three known codes. Other codes get a generic message
 * that names them, and a response with no marker gets a plain failure text.
 */
package com.taldario.framework.weibo;

public class GetSinaErrorMsg {

    public static String GetMsg(String weibomsg) {
        String tempstring;
        int errorAt = weibomsg.lastIndexOf("\"error\":\"");
        if (errorAt!=-1)
        {
            // 9 is the length of the marker, so the code starts right after it; fewer than five
            // characters after the marker makes substring throw.
            tempstring = weibomsg.substring(errorAt+9,errorAt+9+5);
            if(tempstring.equals("40012")){
                return "内容为空";
            }
            if(tempstring.equals("40013")){
                return "微博内容太长，请确认不超过140个字符";
            }
            if(tempstring.equals("40025")){
                return "抱歉，短时间内容请不要发送相同内容的微博";
            }
            return "发送失败,新浪返回：【"+ tempstring+"】 错误";
        }
        else
        {
            return "发送失败 ";
        }
    }

}
