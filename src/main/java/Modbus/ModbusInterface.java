/*
 * Static shared settings: a start flag, the server port, and the list of polling groups.
 */
package Modbus;

import java.util.Vector;

public class ModbusInterface {
	public static boolean modbusstart=false;
	public static int modbusport=7000;
	public static Vector<ModbusParameter> ModbusPar = new Vector<ModbusParameter>();
}
