package standin.brz;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the QR code service of a federal computing centre (an outside server that is not rebuilt), a servlet of the web
 * start: takes a submission (JSON, POST), registers it under a new link (the request URL plus a UUID) and answers JSON with
 * status 200, the link and the link as a QR code (JPEG, base64) in qrCodeImage; a body that is not a JSON object gets status 400.
 */
public class BrzQrCodeStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		JsonObject answer = new JsonObject();
		try {
			JsonParser.parseReader(new InputStreamReader(rq.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
			String link = rq.getRequestURL() + "/" + UUID.randomUUID();
			BufferedImage qr = MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200));
			BufferedImage rgb = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(qr, 0, 0, null);
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", jpg);
			answer.addProperty("status", 200);
			answer.addProperty("link", link);
			answer.addProperty("qrCodeImage", Base64.getEncoder().encodeToString(jpg.toByteArray()));
		} catch (Exception e) {
			answer.addProperty("status", 400);
			answer.addProperty("message", String.valueOf(e.getMessage()));
		}
		rsp.setContentType("application/json");
		rsp.getOutputStream().write(answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
