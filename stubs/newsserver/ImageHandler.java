// Part of the news server stand-in: placeholder images for articles and users.
package newsserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageHandler implements NewsServer.Area {
    @Override
    public void register(NewsServer server) {
        server.route("/image/", this::image);
    }

    /** A solid 160x120 PNG whose colour follows the file name. */
    private Object image(Req req) throws IOException {
        String name = req.exchange.getRequestURI().getPath();
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        NewsServer.send(req.exchange, 200, "image/png", out.toByteArray());
        return null;
    }
}
