/*
 * Builds Modbus RTU read requests and turns replies into register values; readint takes the
 * register count from the frame length and reads neither the count byte nor the CRC.
 */
package com.jkl.shun.tools;

public class ReadWriteData {
	/**
	 * Modbus RTU "read holding registers" (function 0x03) request for length registers from
	 * startAddr on slave id, followed by its CRC-16/MODBUS, low byte first.
	 */
	public static byte[] reademulshortdata(int id,int startAddr,int length){
		byte[] buf={(byte)id,0x03,(byte)(startAddr>>8),(byte)startAddr,(byte)(length>>8),(byte)length,0,0};
		int crc=0xFFFF;
		for(int i=0;i<6;i++){
			crc^=buf[i]&0xFF;
			for(int j=0;j<8;j++){
				crc=(crc&1)!=0?(crc>>1)^0xA001:crc>>1;
			}
		}
		// For id 1, start 0 and length 2 the CRC is 0x0BC4, so the frame ends C4 0B.
		buf[6]=(byte)crc;
		buf[7]=(byte)(crc>>8);
		return buf;
	}

	/**
	 * One value per register of a whole reply frame (id, function, count, data, CRC): two data
	 * bytes each, big-endian and unsigned.
	 */
	public static int[] readint(byte[] frame){
		// A 9-byte reply gives (9-5)/2 = 2 values.
		int[] values=new int[(frame.length-5)/2];
		for(int i=0;i<values.length;i++){
			values[i]=tools.byte_int(frame[3+2*i])<<8|tools.byte_int(frame[4+2*i]);
		}
		return values;
	}
}
