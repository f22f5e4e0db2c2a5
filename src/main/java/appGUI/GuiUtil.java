/*
 * Tints a component with a faint tiled icon while a filter is active and the Overlay option is on.
 * It uses the search icon when a search filter is set and the filter icon otherwise. Icons of 24
 * pixels are drawn 4 pixels into each 32-pixel cell at 0.1 opacity, and full opacity is restored
 * afterwards. A 100×70 component gets 4×3 = 12 icons.
 */
package appGUI;

import app.App;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GuiUtil {
public static void paintOverlay(Component c, Graphics graphics) {
		paintUnlicensedOverlay(c, graphics);
			Graphics2D g = (Graphics2D)graphics;
			if (App.get().getCurrentFilter() != null && App.get().getConfig().getNodeBooleanContent(true, "Options", "General", "Overlay")) {
				BufferedImage img = null;
				String image = App.get().getSearchFilter() == null ? "images/Filter24.png" : "images/Search24.png";
				try {
					img = ImageIO.read(Frame.class.getResource(image));
				} catch (IOException e) {
					System.out.println("Could not read " + image + "\n" + e.getMessage());
					return;
				}
				Dimension d = c.getSize();
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
				for (int y = 0;y < d.height;y += 32) {
					for (int x = 0;x < d.width;x += 32) {
						g.drawImage(img, x + 4, y + 4, 24, 24, null);
					}
				}
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			}
	}

/**
 * Draws nothing.
 */
public static void paintUnlicensedOverlay(Component c, Graphics graphics) { }

}
