/*
 * STAND-IN for the desktop server, which on a real desktop moves the pointer and draws as the
 * phone's commands say. This one answers the connection check and prints each command it
 * receives (code, x, y). Run it with: java stubs/DesktopServer.java PORT
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class DesktopServer {
	public static void main(final String[] args) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]))) {
			System.out.println("listening on UDP port " + socket.getLocalPort());
			final byte[] buffer = new byte[256];
			while (true) {
				final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				final String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (message.equals("check")) {
					System.out.println("received check from " + packet.getSocketAddress());
					final byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				} else {
					final String[] command = message.split(" ");
					System.out.println("command " + command[0] + " at x=" + command[1] + ", y=" + command[2]);
				}
			}
		}
	}
}
