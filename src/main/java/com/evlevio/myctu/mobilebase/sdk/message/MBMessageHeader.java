/*
 * Plain data for a reply header, filled through its public fields by JSON conversion or through
 * the setters. Under Gson's default mapping the field names decide the JSON keys, so the message
 * id is read from "messageId" even though its accessors are named getMessage_id and setMessage_id.
 */
package com.evlevio.myctu.mobilebase.sdk.message;

//消息体 Header（报文头部分）
public class MBMessageHeader
{
    public String     messageId;
    public int        op_code;
    public Destination destination;
    /**
     * MBMessageReply.isSuccess compares this with MBReply.SUCCESS_CODE. It defaults to 0 when
     * absent, which counts as a failure.
     */
    public int        message_code;
    public String     description;//返回错误描述  调试期使用
    /**
     * Neither constructor sets this, and toString leaves it out.
     */
    public  long       timestamp;
    
    /**
     * Gson uses this constructor when it creates instances during conversion.
     */
    public MBMessageHeader(){}
    
    public MBMessageHeader(String messageid, int op_code)
    {
        this.messageId = messageid;
        this.op_code  = op_code;
    }
    
    
    public String getMessage_id()
    {
        return this.messageId;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setMessage_id(String message_id)
    {
        this.messageId = message_id;
    }

    public int getOp_code()
    {
        return op_code;
    }

    public void setOp_code(int op_code)
    {
        this.op_code = op_code;
    }

    public int getMessage_code()
    {
        return message_code;
    }

    public void setMessage_code(int message_code)
    {
        this.message_code = message_code;
    }

    public Destination getDestination()
    {
        return destination;
    }

    public void setDestination(Destination destination)
    {
        this.destination = destination;
    }

    /**
     * Leaves out timestamp and prints destination through that type's own toString.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("MessageHeader [messageId=");
        builder.append(messageId);
        builder.append(", op_code=");
        builder.append(op_code);
        builder.append(", destination=");
        builder.append(destination);
        builder.append(", message_code=");
        builder.append(message_code);
        builder.append(", description=");
        builder.append(description);
        builder.append("]");
        return builder.toString();
    }
    
}
