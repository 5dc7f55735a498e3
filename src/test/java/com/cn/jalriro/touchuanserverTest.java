/*
 * Runs touchuanserver on a free local port with a plain Socket as the device. The tests check the
 * poll requests it sends, what it stores into the ModbusInterface.ModbusPar groups, and that
 * iswrite pauses polling. Port, groups and iswrite are static, so setUp and tearDown reset them
 * around each test.
 */
package com.cn.jalriro;

import static org.junit.Assert.*;

import Modbus.ModbusInterface;
import Modbus.ModbusParameter;

import com.cn.model.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class touchuanserverTest {

	@Before
	public void setUp() throws Exception {
		ModbusInterface.ModbusPar.clear();
		// Group 0 reads 2 registers from 0 on slave 1 and group 1 reads 1 register from 5 on slave
		// 3, as the expected requests below show.
		ModbusInterface.ModbusPar.add(new ModbusParameter(1,0,2));
		ModbusInterface.ModbusPar.add(new ModbusParameter(3,5,1));
		ServerSocket free=new ServerSocket(0);
		ModbusInterface.modbusport=free.getLocalPort();
		free.close();
	}

	@After
	public void tearDown() {
		touchuanHander.iswrite=false;
		ModbusInterface.ModbusPar.clear();
	}

	private static byte[] bytes(int... values) {
		byte[] b=new byte[values.length];
		for(int i=0;i<values.length;i++){
			b[i]=(byte)values[i];
		}
		return b;
	}

	private static byte[] read8(DataInputStream in) throws Exception {
		byte[] b=new byte[8];
		in.readFully(b);
		return b;
	}

	private static void waitFor(String what,Callable<Boolean> condition) throws Exception {
		// Checks up to 50 times, 100 ms apart (about 5 s), then asserts once more so that a
		// failure carries the message.
		for(int i=0;i<50&&!condition.call();i++){
			Thread.sleep(100);
		}
		assertTrue(what,condition.call());
	}

	@Test
	public void pollsEachGroupAndStoresItsReply() throws Exception {
		new touchuanserver();
		final ModbusParameter group0=ModbusInterface.ModbusPar.get(0);
		final ModbusParameter group1=ModbusInterface.ModbusPar.get(1);
		Socket device=new Socket("127.0.0.1",ModbusInterface.modbusport);
		DataInputStream in=new DataInputStream(device.getInputStream());
		assertArrayEquals(bytes(0x01,0x03,0x00,0x00,0x00,0x02,0xC4,0x0B),read8(in));
		long first=System.currentTimeMillis();
		assertArrayEquals(bytes(0x03,0x03,0x00,0x05,0x00,0x01,0x95,0xE9),read8(in));
		// The next group's request must come no sooner than 400 ms after the previous one.
		assertTrue(System.currentTimeMillis()-first>=400);

		// Slave 1 reply: count 4, registers 0x000C = 12 and 0xFFFF = 65535 read unsigned, then the
		// CRC bytes.
		device.getOutputStream().write(bytes(0x01,0x03,0x04,0x00,0x0C,0xFF,0xFF,0x3B,0x80));
		waitFor("group 0 filled",() -> !group0.getReturndata().isEmpty());
		// Values become decimal text, each followed by a comma; returnheart is 1 here and 2 for
		// group 1 after the next reply, so it counts across groups.
		assertEquals("12,65535,",group0.getReturndata());
		assertEquals(1,group0.getReturnid());
		assertEquals("127.0.0.1",group0.getReturnip());
		assertEquals(1,group0.getReturnheart());
		assertEquals("",group1.getReturndata());

		device.getOutputStream().write(bytes(0x03,0x03,0x02,0x00,0x07,0x80,0x46));
		waitFor("group 1 filled",() -> !group1.getReturndata().isEmpty());
		assertEquals("7,",group1.getReturndata());
		assertEquals(2,group1.getReturnheart());
		assertArrayEquals(bytes(0x01,0x03,0x00,0x00,0x00,0x02,0xC4,0x0B),read8(in));

		device.close();
		final ThreadPoolExecutor loops=(ThreadPoolExecutor)touchuanHander.executorServiceconnect;
		// Closing the device must end this connection's polling task on the shared executor.
		waitFor("polling loop stopped",() -> loops.getActiveCount()==0);
	}

	@Test
	public void repliesHandledTogetherKeepTheirOwnValues() throws Exception {
		final List<String> stored=Collections.synchronizedList(new ArrayList<String>());
		ModbusInterface.ModbusPar.clear();
		String[] expected={"","",""};
		for(int id=1;id<=2;id++){
			// Each anonymous group records id:data instead of storing it, so values written by
			// replies handled at the same time can be checked one by one.
			ModbusInterface.ModbusPar.add(new ModbusParameter(id,0,48){
				@Override
				public void setReturndata(String returndata) {
					stored.add(getModbus_id()+":"+returndata);
				}
			});
			expected[id]=id+":";
			for(int j=0;j<48;j++){
				expected[id]+=id+",";
			}
		}
		new touchuanserver();
		Socket device=new Socket("127.0.0.1",ModbusInterface.modbusport);
		ByteArrayOutputStream burst=new ByteArrayOutputStream();
		// 96 replies of 3 + 96 + 2 = 101 bytes go out in one write, for slaves 1 and 2 in turn,
		// with every register equal to the slave id.
		for(int n=0;n<96;n++){
			int id=n%2+1;
			burst.write(bytes(id,0x03,96));
			for(int j=0;j<48;j++){
				burst.write(bytes(0,id));
			}
			burst.write(bytes(0,0));
		}
		device.getOutputStream().write(burst.toByteArray());
		waitFor("all replies stored",() -> stored.size()==96);
		for(String s:stored){
			assertEquals(expected[s.charAt(0)-'0'],s);
		}
		device.close();
	}

	@Test
	public void sendsNothingWhileWriting() throws Exception {
		// With iswrite set, nothing may arrive within the 1 s timeout; clearing it lets the first
		// request, to slave 1, go out.
		touchuanHander.iswrite=true;
		new touchuanserver();
		Socket device=new Socket("127.0.0.1",ModbusInterface.modbusport);
		device.setSoTimeout(1000);
		DataInputStream in=new DataInputStream(device.getInputStream());
		try{
			in.read();
			fail("a request was sent while iswrite is set");
		}catch(SocketTimeoutException expected){
		}
		touchuanHander.iswrite=false;
		assertEquals(0x01,read8(in)[0]);
		device.close();
	}

	@Test
	public void replyMatchingNoGroupChangesNothing() throws Exception {
		touchuanHander hander=new touchuanHander();
		Request otherId=new Request();
		otherId.setData(bytes(0x02,0x03,0x04,0x00,0x0C,0xFF,0xFF,0x00,0x00));
		Request otherLength=new Request();
		otherLength.setData(bytes(0x01,0x03,0x02,0x00,0x0C,0x00,0x00));
		// A reply from slave 2, and one from slave 1 with count 2 where group 0 expects 4, must
		// both leave every group at its defaults.
		hander.datacale2(null,otherId);
		hander.datacale2(null,otherLength);
		for(ModbusParameter group:ModbusInterface.ModbusPar){
			assertEquals("",group.getReturndata());
			assertEquals(0,group.getReturnid());
			assertEquals(0,group.getReturnheart());
		}
	}
}
