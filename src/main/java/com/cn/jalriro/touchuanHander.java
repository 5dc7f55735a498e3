/*
 * Per-connection Netty handler that polls devices and records their replies. On connect, a pooled
 * task loops and writes a read request for each group in ModbusInterface.ModbusPar every 500 ms
 * while the static iswrite flag is false. The loop stops once the closed-channel id matches its
 * own channel's id. Each decoded Request is handed to a second pool, where datacale2 matches it to
 * a group and stores the parsed values, the sender id, the peer IP and a heartbeat. The groups
 * list and iswrite are static, so they are shared by all connections.
 */
package com.cn.jalriro;

import Modbus.ModbusInterface;

import com.cn.model.Request;
import com.jkl.shun.tools.ReadWriteData;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class touchuanHander extends SimpleChannelHandler {

	
	public static ExecutorService executorService = Executors.newCachedThreadPool();
	public static ExecutorService executorServiceconnect= Executors.newCachedThreadPool();
	 /**
	  * Holds the id of the last channel that closed or raised an exception; each polling loop
	  * compares it with its own channel id to decide when to exit.
	  */
	 volatile long channnelclosednum=0;
	 int[] readshort0=new int[48];
	 int times=0;
	 String devicevalue="";
	 public static boolean iswrite=false;
	 int numcomm=0;
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		Request message = (Request) e.getMessage();
		// Parsing runs on a pooled thread rather than on the Netty I/O thread.
		executorService.execute(handermessage(ctx, message));
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		channnelclosednum=ctx.getChannel().getId().intValue();//记录关闭的连接id
		super.exceptionCaught(ctx, e);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		executorServiceconnect.execute(connecthandermessage(ctx));
	}
	@Override  
    public void channelDisconnected(ChannelHandlerContext ctx,  
            ChannelStateEvent e) throws Exception {  
        System.out.println("channelDisconnected");  
        super.channelDisconnected(ctx, e);  
    }  
	@Override  
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)  
            throws Exception {  
        System.out.println("channelClosed");  
      channnelclosednum=ctx.getChannel().getId().intValue();
        super.channelClosed(ctx, e);  
    }  


	private Runnable connecthandermessage(final ChannelHandlerContext ctx) {
		return new Runnable() {

			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// While iswrite is true the loop only sleeps; it sends nothing and does not
					// check whether the channel has closed.
					if(!touchuanHander.iswrite){
				if(channnelclosednum==ctx.getChannel().getId().intValue()){
					break;//关闭连接判断
				}
				for(int i=0;i<ModbusInterface.ModbusPar.size();i++){//发送各读取数据报文
					byte[] bufread1=ReadWriteData.reademulshortdata(ModbusInterface.ModbusPar.get(i).getModbus_id(), ModbusInterface.ModbusPar.get(i).getModbus_StartAddr(), ModbusInterface.ModbusPar.get(i).getModbus_DataLenth());
					ctx.getChannel().write(ChannelBuffers.copiedBuffer(bufread1));//发送读取数据报文
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					}
				}
			}
		};
	}

	private Runnable handermessage(final ChannelHandlerContext ctx,
			final Request message) {
		return new Runnable() {

			@Override
			public void run() {
				try {
					datacale2(ctx, message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}
/**
 * Heartbeat counter shared by all groups of this handler. It counts up to 4000, and the next
 * matching reply after that resets it to 0.
 */
int heart=0;
	public synchronized void datacale2(ChannelHandlerContext ctx, Request message) throws InterruptedException {

			for(int i=0;i<ModbusInterface.ModbusPar.size();i++){
				// A reply belongs to a group when its first byte equals the slave id and its
				// length fits the register count, e.g. id 3 with 48 registers needs a 101-byte
				// frame.
				if(message.getData()[0]==ModbusInterface.ModbusPar.get(i).getModbus_id() && message.getData().length==(ModbusInterface.ModbusPar.get(i).getModbus_DataLenth()*2+5)){
				
				//返回数据分割
					readshort0=ReadWriteData.readint(message.getData());
					String str1="";
					for(int j=0;j<ModbusInterface.ModbusPar.get(i).getModbus_DataLenth();j++){				
						 // Values are joined with a trailing comma, e.g. "12,0,7," for three
						 // registers.
						 str1=str1+readshort0[j]+",";
					}
					//返回数据向内存中填充
					ModbusInterface.ModbusPar.get(i).setReturndata(str1);//str1 各组数据组合成单个字符串
					ModbusInterface.ModbusPar.get(i).setReturnid(message.getData()[0]);
					InetSocketAddress insocket=(InetSocketAddress) ctx.getChannel().getRemoteAddress();
					ModbusInterface.ModbusPar.get(i).setReturnip(insocket.getAddress().getHostAddress());
					if(heart<4000){
					heart++;
					}else{
						heart=0;
					}
					ModbusInterface.ModbusPar.get(i).setReturnheart(heart);
				}
			}

	}

}
