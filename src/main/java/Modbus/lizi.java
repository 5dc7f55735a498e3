/*
 * Demo entry point. It registers two groups on port 7000, both reading 48 registers from address
 * 1, one for slave id 1 and one for slave id 3. It then constructs the server and starts a thread
 * that prints each group's latest reply, id, address and heartbeat every 500 ms.
 */
package Modbus;

import com.cn.jalriro.touchuanserver;

public class lizi implements Runnable{

	public static void main(String[] args) {
		ModbusInterface.ModbusPar.add(new ModbusParameter(1,1,48));
		ModbusInterface.ModbusPar.add(new ModbusParameter(3,1,48));
		ModbusInterface.modbusport=7000;
		ModbusInterface.modbusstart=true;
		if(ModbusInterface.modbusstart==true){
			new touchuanserver();
		}
		new Thread(new lizi()).start();
	}
	public void run(){
		while(true){
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		for(int i=0;i<ModbusInterface.ModbusPar.size();i++){
			System.out.println("第"+i+"组数据返回"+ModbusInterface.ModbusPar.get(i).getReturndata()+"设备id"+ModbusInterface.ModbusPar.get(i).getReturnid()+"ip:"+ModbusInterface.ModbusPar.get(i).getReturnip()+"心跳："+ModbusInterface.ModbusPar.get(i).getReturnheart());
		}
		}
	}
}
