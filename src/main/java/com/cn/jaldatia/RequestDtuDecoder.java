/*
 * Splits the TCP byte stream into reply frames made of an address, a function code, a byte count,
 * the payload and two trailing bytes. Each whole frame is copied into a Request and passed on.
 */
package com.cn.jaldatia;

import com.cn.model.Request;
import com.jkl.shun.tools.tools;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class RequestDtuDecoder extends FrameDecoder {
public static int BASE_LENTH=4;
public byte[] headpro={0x37,0x4D,0x2A,(byte)0xDD};
public byte[] head=new byte[4];
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			 ChannelBuffer buffer) throws Exception {
		// At least five bytes must be buffered before the three header bytes are read.
		if (buffer.readableBytes() > BASE_LENTH) {	
			// 防止客户端传来的数据过大
			if(buffer.readableBytes()>10000){
				buffer.skipBytes(buffer.readableBytes());
				return null;
			}
			int beginReader = buffer.readerIndex();
			buffer.markReaderIndex();
			
			byte addr=buffer.readByte();
			byte gongneng=buffer.readByte();
		
			int length=tools.byte_int(buffer.readByte());
			// Besides the payload, two trailing bytes must be present; otherwise the reader is
			// rewound so that the header is read again once more data arrives.
			if (buffer.readableBytes() <length+2 ) {//字节不够走，等待数据的到来
				buffer.readerIndex(beginReader);
				return null;
			}
			// The frame size is the payload plus five, e.g. a count of 96 yields a 101-byte array.
			byte[] data=new byte[length+5];
			data[0] = addr;
			data[1] = gongneng;
			data[2] = (byte) length;
			for(int i=3;i<length+5;i++){
				data[i]=buffer.readByte();
			}

			Request request = new Request();
			request.setData(data);			
			return request;
		}

		return null;
	}

}
