/*
 * Character-select screen over eight slots laid out as two columns by four rows. reset() opens
 * free choice, while selectPair() and selectSingle() show a finished pick with no slot grid. Each
 * paint copies the cursor's slot into whichever pick is in progress: firstSelected until
 * secondSelected leaves -1, then secondSelected. keyPressed moves the cursor only onto open slots
 * and, on confirm, either starts the second pick or passes both indexes to game.startFight(); the
 * second softkey returns to the mode menu.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionCanvas extends FullCanvas
{
    private WFightN60 game;
    private Image backgroundImage;
    private Image slotImage;
    /**
     * Card image per slot; isSlotOpen treats a null entry as unselectable.
     */
    private Image[] cardImages = new Image[8];
    private Image selectBackground;
    private Image cursorImage;
    /**
     * Cursor column 0 or 1 and row 0 to 3; the slot index is row * 2 + column.
     */
    private int cursorCol;
    private int cursorRow;
    private int pendingIndex;
    /**
     * Captions for the two softkeys, drawn only while choosing and only when non-empty.
     */
    private static final String softKeyLabels[] = {
        "Select", "Back"
    };
    /**
     * Slot indexes of the picks; secondSelected -1 means the first pick is still being made.
     */
    private int firstSelected;
    private int secondSelected;
    /**
     * Once set, keys are ignored and paint shows the chosen cards without the slot grid.
     */
    private boolean selectionDone;
    /**
     * Makes paint show one centred card instead of the pair.
     */
    private boolean singlePlayer;
    private long selectStartMemory;

    public SelectionCanvas(WFightN60 game)
    {
        this.game = game;
        backgroundImage = game.getAssets().backgroundImage;
        slotImage = game.getAssets().slotImage;
        selectBackground = game.getAssets().selectBackground;
        cursorImage = game.getAssets().cursorImage;
    }

    /**
     * With done, only the two chosen entries of cardImages are filled and the rest keep earlier
     * values; otherwise all eight get their first frame. The cursor always returns to slot 0.
     */
    public void setupSelection(int index1, int index2, boolean done, boolean single)
    {
        if (done)
        {
            cardImages[index1] = game.getAssets().cardImageTable[index1][0];
            cardImages[index2] = game.getAssets().cardImageTable[index2][0];
        } else
        {
            for (int i = 0; i < cardImages.length; i++)
            {
                cardImages[i] = game.getAssets().cardImageTable[i][0];
            }

        }
        selectionDone = done;
        singlePlayer = single;
        pendingIndex = cursorRow = cursorCol = 0;
        firstSelected = index1;
        secondSelected = index2;
        selectStartMemory = WFightN60.getFreeMemory();
    }

    /**
     * Free choice, with slot 0 as the first pick and no second pick yet.
     */
    public void reset()
    {
        setupSelection(0, -1, false, false);
    }

    public void selectPair(int index1, int index2)
    {
        setupSelection(index1, index2, true, false);
    }

    /**
     * Both indexes are equal and only one card is displayed.
     */
    public void selectSingle(int index)
    {
        setupSelection(index, index, true, true);
    }

    /**
     * Reapplies the game's light setting each time the screen is shown.
     */
    protected void showNotify()
    {
        game.applyLights();
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    protected void hideNotify()
    {
    }

    /**
     * Even slots sit one slot width left of centre and odd slots at centre; with width 176 and
     * slot width 40, slot 0 is at x 48 and slot 1 at 88.
     */
    private int slotX(int slotIndex)
    {
        return getWidth() / 2 - (1 - slotIndex % 2) * slotImage.getWidth();
    }

    /**
     * Rows are spaced by half the slot image height, since that image holds two states stacked;
     * with background height 100 and slot height 40, slots 4 and 5 sit at y 145.
     */
    private int slotY(int slotIndex)
    {
        return backgroundImage.getHeight() + (slotImage.getHeight() / 2) * (slotIndex / 2) + 5;
    }

    /**
     * Open means a card is loaded and, once the second pick has begun, the slot is not the first
     * pick.
     */
    private boolean isSlotOpen(int slotIndex)
    {
        return cardImages[slotIndex] != null && (secondSelected == -1 || secondSelected != -1 && firstSelected != slotIndex);
    }

    /**
     * Draws background, ground tiles, the slot grid while choosing, the card previews, then
     * softkeys or the centre marker; any exception is printed and the rest of the frame is
     * skipped.
     */
    protected void paint(Graphics graphics)
    {
        try
        {
            if (!selectionDone)
            {
                if (secondSelected == -1)
                {
                    // The pick in progress follows the cursor on every repaint, so moving the
                    // cursor changes the selection.
                    firstSelected = cursorRow * 2 + cursorCol;
                } else
                {
                    secondSelected = cursorRow * 2 + cursorCol;
                }
            }
            if (!selectionDone)
            {
                graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else
            {
                graphics.drawImage(selectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i <= getWidth() / game.getAssets().tileImage.getWidth(); i++)
            {
                graphics.drawImage(game.getAssets().tileImage, i * game.getAssets().tileImage.getWidth(), backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
            if (!selectionDone)
            {
                for (int j = 0; j < 8; j++)
                {
                    graphics.setClip(slotX(j), slotY(j), slotImage.getWidth(), slotImage.getHeight() / 2);
                    // The cursor's slot shows the lower half of the slot image by drawing it half
                    // a height higher inside the clip.
                    int slotHalf = j != cursorRow * 2 + cursorCol ? 0 : slotImage.getHeight() / 2;
                    graphics.drawImage(slotImage, slotX(j), slotY(j) - slotHalf, Graphics.TOP | Graphics.LEFT);
                    // cardSheet holds eight portraits stacked; the clip and a shift of j heights
                    // show portrait j, mirrored in the right column.
                    graphics.setClip(slotX(j) + 3, slotY(j) + 3, game.getAssets().cardSheet.getWidth(), game.getAssets().cardSheet.getHeight() / 8);
                    if (j % 2 == 0)
                    {
                        graphics.drawImage(game.getAssets().cardSheet, slotX(j) + 3, (slotY(j) + 3) - (game.getAssets().cardSheet.getHeight() / 8) * j, Graphics.TOP | Graphics.LEFT);
                    } else
                    {
                        directgraphics.drawImage(game.getAssets().cardSheet, slotX(j) + 3, (slotY(j) + 3) - (game.getAssets().cardSheet.getHeight() / 8) * j, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    }
                    // Closed slots get a translucent square overlay; the ARGB colour's alpha byte
                    // is 0xaa, and its height uses the slot width.
                    if (!isSlotOpen(j))
                    {
                        directgraphics.fillPolygon(new int[] {
                            slotX(j) + 3, (slotX(j) + slotImage.getWidth()) - 3, (slotX(j) + slotImage.getWidth()) - 3, slotX(j) + 3
                        }, 0, new int[] {
                            slotY(j) + 3, slotY(j) + 3, (slotY(j) + slotImage.getWidth()) - 3, (slotY(j) + slotImage.getWidth()) - 3
                        }, 0, 4, 0xaa005090);
                    }
                }

            }
            // The first pick is centred in the left margin beside the grid, with its number from
            // the eight-row digitSheet; the second, once chosen, is mirrored in the right margin.
            if (!singlePlayer)
            {
                graphics.setClip(0, 0, getWidth(), getHeight());
                Image image = cardImages[firstSelected];
                graphics.setColor(0x223399);
                graphics.fillArc((getWidth() / 2 - slotImage.getWidth()) / 2 - image.getWidth() / 2, 134, image.getWidth(), 8, 0, 360);
                graphics.drawImage(image, (getWidth() / 2 - slotImage.getWidth()) / 2, 140, Graphics.BOTTOM | Graphics.HCENTER);
                int firstNumberX = (getWidth() / 2 - slotImage.getWidth()) / 2 - game.getAssets().digitSheet.getWidth() / 2;
                graphics.setClip(firstNumberX, 150, game.getAssets().digitSheet.getWidth(), game.getAssets().digitSheet.getHeight() / 8);
                graphics.drawImage(game.getAssets().digitSheet, firstNumberX, 150 - (game.getAssets().digitSheet.getHeight() / 8) * firstSelected, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, getWidth(), getHeight());
                if (secondSelected > -1)
                {
                    Image image1 = cardImages[secondSelected];
                    graphics.setColor(0x223399);
                    int secondCardX = (getWidth() + getWidth() / 2 + slotImage.getWidth() - image1.getWidth()) / 2;
                    graphics.fillArc(secondCardX, 134, image1.getWidth(), 8, 0, 360);
                    directgraphics.drawImage(image1, secondCardX, 140, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    int secondNumberX = (getWidth() + getWidth() / 2 + slotImage.getWidth() - game.getAssets().digitSheet.getWidth()) / 2;
                    graphics.setClip(secondNumberX, 150, game.getAssets().digitSheet.getWidth(), game.getAssets().digitSheet.getHeight() / 8);
                    graphics.drawImage(game.getAssets().digitSheet, secondNumberX, 150 - (game.getAssets().digitSheet.getHeight() / 8) * secondSelected, Graphics.TOP | Graphics.LEFT);
                }
            } else
            {
                graphics.setClip(0, 0, getWidth(), getHeight());
                Image image2 = cardImages[0];
                graphics.setColor(0x223399);
                graphics.fillArc(getWidth() / 2 - image2.getWidth() / 2, 134, image2.getWidth(), 8, 0, 360);
                graphics.drawImage(image2, getWidth() / 2, 140, Graphics.BOTTOM | Graphics.HCENTER);
            }
            graphics.setClip(0, 0, getWidth(), getHeight());
            // Softkeys only while choosing; after a two-card choice a marker image sits between
            // the cards.
            if (!selectionDone)
            {
                graphics.setColor(0x000088);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                if (softKeyLabels[0].length() > 0)
                {
                    directgraphics.drawImage(game.getAssets().softkeyImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    graphics.drawString(softKeyLabels[0], 28, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (softKeyLabels[1].length() > 0)
                {
                    graphics.drawImage(game.getAssets().softkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawString(softKeyLabels[1], getWidth() - 28, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else
            if (!singlePlayer)
            {
                graphics.drawImage(cursorImage, getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Keys are ignored after choice ends. Vertical moves wrap around the four rows and skip at
     * most one closed slot: up from row 0 tries row 3, then row 2, staying put if both are closed.
     * Both horizontal keys toggle the column if the other slot is open.
     */
    protected void keyPressed(int keyCode)
    {
        if (selectionDone)
        {
            return;
        }
        if (keyCode == Canvas.KEY_NUM2 || keyCode == FullCanvas.KEY_UP_ARROW)
        {
            int keyed = cursorRow > 0 ? cursorRow - 1 : 3;
            if (isSlotOpen(keyed * 2 + cursorCol))
            {
                cursorRow = keyed;
            } else
            {
                int keyed2 = keyed > 0 ? keyed - 1 : 3;
                if (isSlotOpen(keyed2 * 2 + cursorCol))
                {
                    cursorRow = keyed2;
                }
            }
            repaint();
            serviceRepaints();
            return;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == FullCanvas.KEY_DOWN_ARROW)
        {
            int keyed = cursorRow < 3 ? cursorRow + 1 : 0;
            if (isSlotOpen(keyed * 2 + cursorCol))
            {
                cursorRow = keyed;
            } else
            {
                int keyed2 = keyed < 3 ? keyed + 1 : 0;
                if (isSlotOpen(keyed2 * 2 + cursorCol))
                {
                    cursorRow = keyed2;
                }
            }
            repaint();
            serviceRepaints();
            return;
        }
        if (keyCode == Canvas.KEY_NUM4 || keyCode == FullCanvas.KEY_LEFT_ARROW)
        {
            int keyed = cursorCol == 0 ? 1 : 0;
            if (isSlotOpen(cursorRow * 2 + keyed))
            {
                cursorCol = keyed;
            }
            repaint();
            serviceRepaints();
            return;
        }
        if (keyCode == Canvas.KEY_NUM6 || keyCode == FullCanvas.KEY_RIGHT_ARROW)
        {
            int keyed = cursorCol == 0 ? 1 : 0;
            if (isSlotOpen(cursorRow * 2 + keyed))
            {
                cursorCol = keyed;
            }
            repaint();
            serviceRepaints();
            return;
        }
        if (keyCode == Canvas.KEY_NUM5 || keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == getKeyCode(Canvas.FIRE))
        {
            // In modes 0 and 1 the first confirm starts the second pick: 0 is a placeholder that
            // the next paint replaces with the cursor's slot, and the cursor jumps to the other
            // column, away from the slot just taken.
            if (secondSelected == -1 && (game.getGameMode() == 0 || game.getGameMode() == 1))
            {
                secondSelected = 0;
                cursorCol = 1 - cursorCol;
            } else
            {
                // Modes 2 and 3 set the second fighter automatically to 0, or 1 when the first is
                // 0, so the two differ. The screen is repainted in its finished state before
                // startFight is called.
                selectionDone = true;
                if (game.getGameMode() == 2 || game.getGameMode() == 3)
                {
                    secondSelected = 0;
                    if (firstSelected == 0)
                    {
                        secondSelected = 1;
                    }
                }
                onExit();
                repaint();
                serviceRepaints();
                game.startFight(firstSelected, secondSelected);
            }
            repaint();
            serviceRepaints();
        }
        // The second softkey leaves for the mode menu without choosing.
        if (keyCode == FullCanvas.KEY_SOFTKEY2)
        {
            onExit();
            game.showModeMenu();
            return;
        }
    }

    public void collectGarbage()
    {
        System.gc();
    }
}
