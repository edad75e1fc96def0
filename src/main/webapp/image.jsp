<%@ page contentType="image/jpeg" trimDirectiveWhitespaces="true" import="java.awt.*,java.awt.image.BufferedImage,java.util.Random,javax.imageio.ImageIO"%><%
// draws a random 4-digit code and keeps it in session "rand" for the login check
response.setHeader("Cache-Control", "no-cache");
Random random = new Random();
String sRand = "";
for (int i = 0; i < 4; i++) {
	sRand += random.nextInt(10);
}
session.setAttribute("rand", sRand);
BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
Graphics g = image.getGraphics();
g.setColor(Color.WHITE);
g.fillRect(0, 0, 60, 20);
g.setColor(Color.BLACK);
g.setFont(new Font("SansSerif", Font.BOLD, 18));
g.drawString(sRand, 6, 17);
g.dispose();
out.clear();
ImageIO.write(image, "JPEG", response.getOutputStream());
out = pageContext.pushBody();
%>
