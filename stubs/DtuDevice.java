// Stand-in for a field device, not part of the server: a DTU (serial-to-TCP gateway) with Modbus RTU
// slaves on its bus. It connects out to the server, as a real DTU does, and answers each "read holding
// registers" request for a slave it holds from the registers given on the command line.
// Run: java stubs/DtuDevice.java HOST PORT ID:V0,V1,... [ID:V0,V1,... ...]
// Holding register k of slave ID holds Vk; addresses past the list hold 0.

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class DtuDevice {

	static int crc(byte[] frame,int length){
		int crc=0xFFFF;
		for(int i=0;i<length;i++){
			crc^=frame[i]&0xFF;
			for(int j=0;j<8;j++){
				crc=(crc&1)!=0?(crc>>1)^0xA001:crc>>1;
			}
		}
		return crc;
	}

	public static void main(String[] args) throws Exception {
		Map<Integer,int[]> slaves=new HashMap<>();
		for(int i=2;i<args.length;i++){
			String[] idValues=args[i].split(":");
			String[] values=idValues[1].split(",");
			int[] registers=new int[values.length];
			for(int k=0;k<values.length;k++){
				registers[k]=Integer.parseInt(values[k]);
			}
			slaves.put(Integer.parseInt(idValues[0]),registers);
		}
		try(Socket socket=new Socket(args[0],Integer.parseInt(args[1]))){
			System.out.println("connected to "+socket.getRemoteSocketAddress());
			DataInputStream in=new DataInputStream(socket.getInputStream());
			OutputStream out=socket.getOutputStream();
			byte[] request=new byte[8];
			while(true){
				try{
					in.readFully(request);
				}catch(EOFException closed){
					break;
				}
				int[] registers=slaves.get(request[0]&0xFF);
				// An absent slave, another function or a bad CRC gets no answer, as on a real bus.
				if(registers==null||request[1]!=0x03||crc(request,6)!=((request[6]&0xFF)|(request[7]&0xFF)<<8)){
					continue;
				}
				int start=(request[2]&0xFF)<<8|(request[3]&0xFF);
				int count=(request[4]&0xFF)<<8|(request[5]&0xFF);
				byte[] reply=new byte[count*2+5];
				reply[0]=request[0];
				reply[1]=0x03;
				reply[2]=(byte)(count*2);
				for(int k=0;k<count;k++){
					// Addresses past the list read as 0 here; a Modbus slave answers an
					// out-of-range address with exception code 02.
					int value=start+k<registers.length?registers[start+k]:0;
					reply[3+2*k]=(byte)(value>>8);
					reply[4+2*k]=(byte)value;
				}
				int crc=crc(reply,reply.length-2);
				reply[reply.length-2]=(byte)crc;
				reply[reply.length-1]=(byte)(crc>>8);
				out.write(reply);
			}
			System.out.println("connection closed by the server");
		}
	}
}
