/*
 * Vertical text menu driven by a GameView: handleInput reads and clears the view's key flags to
 * move a wrapping selection and reports a confirmed index through onMenuSelected. draw renders the
 * items centred in the bounds with the selection highlighted. When includeFirst is false, item 0
 * is neither drawn nor selectable, and selection indices still count it. After changing
 * includeFirst, call reset, since the start row and the selection range both depend on it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu
{
  private String[] items;
  private int itemCount;
  private int selected = 0;
  private Rect bounds;
  private Font font;
  private int startY;
  private int menuId = 0;
  
  public boolean includeFirst = false;
  
  public Menu(int id, String[] i, int n, Rect rect, Font fnt) {
    menuId = id;
    items = i;
    itemCount = n;
    bounds = rect;
    font = fnt;
    
    includeFirst = false;
    
    layout();
    reset();
  }
  
  /**
   * Puts the selection on the first selectable item (0 or 1) and recomputes the start row for the
   * current includeFirst.
   */
  public final void reset() {
    if (includeFirst)
    {
      selected = 0;
    }
    else
    {
      selected = 1;
    }
    
    layout();
  }
  
  private void layout() {
    // Centres the visible block: rows of font height plus a 2-pixel gap between rows, one row and
    // gap fewer when item 0 is hidden; e.g. height 100, font 12, 4 items hidden-first: (100 - (36
    // + 4)) / 2 = 30 below bounds.top.
    if (includeFirst)
    {
      startY = ((bounds.height() - (font.getHeight() * itemCount + 2 * (itemCount - 1))) / 2);
    }
    else
    {
      startY = ((bounds.height() - (font.getHeight() * (itemCount - 1) + 2 * (itemCount - 2))) / 2);
    }
    
    startY += bounds.top;
  }
  
  /**
   * The up and down flags step the selection back and forward, and fire confirms. Each flag is
   * cleared when read, so one press moves one step.
   */
  public final void handleInput(GameView game)
  {
    if (includeFirst)
    {
      if (game.keyUpFlags[GameView.KEY_UP])
      {
        game.keyUpFlags[GameView.KEY_UP] = false;
        
        selected -= 1;
        
        if (selected < 0)
        {
          selected = (itemCount - 1);
        }
      }
      
      if (game.keyUpFlags[GameView.KEY_DOWN])
      {
        game.keyUpFlags[GameView.KEY_DOWN] = false;
        
        selected += 1;
        
        if (selected >= itemCount)
        {
          selected = 0;
        }
      }
      
      if (game.keyUpFlags[GameView.KEY_FIRE])
      {
        game.keyUpFlags[GameView.KEY_FIRE] = false;
        
        game.onMenuSelected(menuId, selected);
      }
      
    }
    else
    {
      if (game.keyUpFlags[GameView.KEY_UP])
      {
        game.keyUpFlags[GameView.KEY_UP] = false;
        
        selected -= 1;
        
        // Item 0 is skipped both ways: with 4 items, up from 1 wraps to 3 and down from 3 wraps to
        // 1.
        if (selected < 1)
        {
          selected = (itemCount - 1);
        }
      }
      
      if (game.keyUpFlags[GameView.KEY_DOWN])
      {
        game.keyUpFlags[GameView.KEY_DOWN] = false;
        
        selected += 1;
        
        if (selected >= itemCount)
        {
          selected = 1;
        }
      }
      
      if (game.keyUpFlags[GameView.KEY_FIRE])
      {
        game.keyUpFlags[GameView.KEY_FIRE] = false;
        
        game.onMenuSelected(menuId, selected);
      }
    }
  }
  
  public final void draw(Graphics g)
  {
    int voffset = startY;
    
    int i;
    if (includeFirst)
    {
      i = 0;
    }
    else
    {
      i = 1;
    }
    for (; i < itemCount; i++)
    {
      // Each item is centred horizontally on its own width.
      int x = bounds.left + (bounds.width() - font.stringWidth(items[i])) / 2;
      
      g.setFont(font);
      
      if (i == selected)
      {
        g.setColor(255, 255, 255);
        
        g.drawString(items[i], x, voffset, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setColor(200, 200, 200);
        
        g.drawString(items[i], x, voffset, Graphics.TOP | Graphics.LEFT);
      }
      
      // Same font height plus 2 step that layout centred on.
      voffset += font.getHeight() + 2;
    }
  }
}
