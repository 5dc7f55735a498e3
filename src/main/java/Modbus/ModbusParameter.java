/*
 * Describes one polling group by slave id, start address and register count, and stores the latest
 * matching reply that the channel handler writes back: the values as text, the replying id, the
 * peer address and a heartbeat counter. The getters and setters only read or assign the fields.
 * The constructor replaces the default id, start address and count.
 */
package Modbus;

public class ModbusParameter {
	public int getModbus_id() {
		return modbus_id;
	}

	public void setModbus_id(int modbus_id) {
		this.modbus_id = modbus_id;
	}

	public int getModbus_StartAddr() {
		return modbus_StartAddr;
	}

	public void setModbus_StartAddr(int modbus_StartAddr) {
		this.modbus_StartAddr = modbus_StartAddr;
	}

	public int getModbus_DataLenth() {
		return modbus_DataLenth;
	}

	public void setModbus_DataLenth(int modbus_DataLenth) {
		this.modbus_DataLenth = modbus_DataLenth;
	}

	private int modbus_id=1;
	private int modbus_StartAddr=0;
	/**
	 * A reply is accepted for this group only if its frame is this count times two plus five
	 * bytes, e.g. 48 registers give 101.
	 */
	private int modbus_DataLenth=1;
	/**
	 * Holds the comma-joined register values of the latest reply; it stays empty until a matching
	 * reply arrives.
	 */
	private String returndata="";
	
	private int returnid=0;
	
	private int returnheart=0;

	public int getReturnheart() {
		return returnheart;
	}

	public void setReturnheart(int returnheart) {
		this.returnheart = returnheart;
	}

	public String getReturnip() {
		return returnip;
	}

	public void setReturnip(String returnip) {
		this.returnip = returnip;
	}

	private String returnip="";

	public int getReturnid() {
		return returnid;
	}

	public void setReturnid(int returnid) {
		this.returnid = returnid;
	}

	public String getReturndata() {
		return returndata;
	}

	public void setReturndata(String returndata) {
		this.returndata = returndata;
	}

	public ModbusParameter(int id,int StartAddr,int DataLenth){
		this.modbus_id=id;
		this.modbus_StartAddr=StartAddr;
		this.modbus_DataLenth=DataLenth;		
	}
}
