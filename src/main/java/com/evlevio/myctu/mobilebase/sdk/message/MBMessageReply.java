/*
 * Abstract reply that pairs cached header and body fields with decoding getters supplied by
 * subclasses, plus a callback interface for delivering replies. Success is judged only from the
 * header's message_code, and a missing header counts as MBReply.ERROR_CODE.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

/**
 * 消息回应
 */
public abstract class MBMessageReply
{
    public MBMessageHeader header;
    public MBMessageBody body;
    public MBMessagePacket message;
    
    
    
	/**
	 * Prints header and body through their own toString and leaves out the message field.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MessageC [header=");
		builder.append(header);
		builder.append(", body=");
		builder.append(body);
		builder.append("]");
		return builder.toString();
	}

	public abstract MBMessageHeader getHeader();

    /** body-payload 消息体载荷 */
    public abstract <Body extends MBMessageBody> Body getBody(Class<Body> body);

    /** 响应回来的原json串里面 body 部分 */
    public abstract Object getBody();
    
    public abstract Object getPayload();

    public abstract <Payload extends MBMessageBodyPayload> Payload getPayload(
            Class<Payload> payload);

    /** 消息体泛型  具体与json关系见MessageBody */
    public abstract <T> T getResponse(Class<T> responseClass);
    public abstract Object getResponse();

    /** 写入 */
    public abstract void write(Object obj);
    
    
    /** 请求回应后的回调机制  */
    public interface MessageCallback
    {
        public void onMessage(MBMessageReply responseMessage);
        public void onFailure(int resultCode,Throwable throwable);
    }
    
    /** 只判断了最外层 */
    public boolean isSuccess()
    {
    	return getMessageCode()==MBReply.SUCCESS_CODE;
    }
    
    /**
     * 获取返回编号  无则返回error
     */
    public int getMessageCode() {
    	// Calls getHeader twice. For example, a header code of 10000 returns 10000 and makes
    	// isSuccess true.
    	return this.getHeader()!=null?this.getHeader().message_code:MBReply.ERROR_CODE;
    }
    
    public static boolean isSuccess(MBMessageReply message)
    {
    	// Null-safe form in which a null reply counts as unsuccessful.
    	return message != null && message.isSuccess();
    }
    
}
