/*
 * Drives RequestDtuDecoder through a DecoderEmbedder, offering byte slices as separate buffers and
 * polling the Requests it emits. It checks framing by the count byte across split and joined
 * reads, and recovery after an oversized burst.
 */
package com.cn.jaldatia;

import static org.junit.Assert.*;

import com.cn.model.Request;

import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.Test;

public class RequestDtuDecoderTest {

	private final DecoderEmbedder<Request> decoder=new DecoderEmbedder<Request>(new RequestDtuDecoder());

	private void offer(byte[] frame,int from,int to) {
		decoder.offer(ChannelBuffers.copiedBuffer(Arrays.copyOfRange(frame,from,to)));
	}

	@Test
	public void waitsForSplitFrameAndSplitsJoinedFrames() {
		// A count byte of 0x96 means 150 data bytes, so the frame is 155 bytes long.
		byte[] big=new byte[155];
		big[0]=1;
		big[1]=3;
		big[2]=(byte)0x96;
		big[154]=0x7F;
		offer(big,0,4);
		assertNull(decoder.poll());
		offer(big,4,60);
		assertNull(decoder.poll());
		offer(big,60,155);
		assertArrayEquals(big,decoder.poll().getData());

		// Two 7-byte frames (3 header bytes, count 2, 2 CRC bytes) share one buffer; the second
		// frame's zero CRC bytes still decode.
		byte[] two={3,3,2,0,7,(byte)0x80,0x46,1,3,2,0,9,0,0};
		offer(two,0,two.length);
		assertArrayEquals(Arrays.copyOfRange(two,0,7),decoder.poll().getData());
		assertArrayEquals(Arrays.copyOfRange(two,7,14),decoder.poll().getData());
		assertNull(decoder.poll());
	}

	@Test
	public void dropsBurstOverTenThousandBytes() {
		// 10001 bytes, all 0x01, yield nothing, and the decoder must still frame the next 7 bytes
		// as one Request.
		byte[] burst=new byte[10001];
		Arrays.fill(burst,(byte)1);
		offer(burst,0,burst.length);
		assertNull(decoder.poll());
		byte[] frame={1,3,2,0,9,0,0};
		offer(frame,0,frame.length);
		assertArrayEquals(frame,decoder.poll().getData());
		assertNull(decoder.poll());
	}
}
