/*
 * Starts a Netty 3 TCP server in which every accepted connection gets its own pipeline: a
 * RequestDtuDecoder cuts the incoming bytes into frames and passes them to a touchuanHander. The
 * port is whatever ModbusInterface.modbusport holds when the constructor runs.
 */
package com.cn.jalriro;

import Modbus.ModbusInterface;

import com.cn.jaldatia.RequestDtuDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class touchuanserver {

	/**
	 * Listens on ModbusInterface.modbusport on all local addresses and returns once bound.
	 */
	public touchuanserver(){
		// Both thread pools are cached, so threads are created as connections need them and reused
		// once idle.
		ServerBootstrap bootstrap=new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(),Executors.newCachedThreadPool()));
		// The decoder and the handler keep per-connection state, so each connection gets new ones.
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() throws Exception {
				return Channels.pipeline(new RequestDtuDecoder(),new touchuanHander());
			}
		});
		bootstrap.bind(new InetSocketAddress(ModbusInterface.modbusport));
	}
}
