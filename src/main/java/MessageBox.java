/*
 * Shows one label at a time in a boxed panel. The constructor pre-renders a white background with
 * a red border, setCurrent word-wraps the chosen label's text into lines that fit the text area
 * beside the icon, and draw blits the background, the icon picked by the label's count and the
 * lines in black. getCurrent and isLast let a caller step through labels in order. The no-argument
 * constructor and dispose leave lines null, so setCurrent must not follow either.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
  private Vector lines;
  private Font font;
  private Rect bounds;
  private Image buffer;
  private Image[] icons = null;
  private Label[] labels = null;
  private int current = 0;
  private int width = 0;
  private int height = 0;
  
  public MessageBox()
  {
    lines = null;
  }
  
  public MessageBox(Font font, Image[] icons, Label[] labels, int width, int height) {
    lines = new Vector();
    this.font = font;
    this.icons = icons;
    this.labels = labels;
    current = 0;
    this.width = width;
    this.height = 100;
    
    buffer = Image.createImage(this.width, this.height);
    
    Graphics g = buffer.getGraphics();
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(255, 0, 0);
    g.drawRect(0, 0, this.width - 1, this.height - 1);
    
    int padding = 4;
    int iconWidth = this.icons[0].getWidth();
    
    // Leaves room for the first icon's width plus 4 pixels of padding; icons must hold at least
    // one image.
    bounds = new Rect(padding + iconWidth, 2, buffer.getWidth() - padding, buffer.getHeight() - 2);
  }
  
  public final void dispose()
  {
    bounds = null;
    lines.removeAllElements();
    lines = null;
    buffer = null;
  }
  
  /**
   * No range check: i must be a valid index into labels.
   */
  public final void setCurrent(int i) {
    current = i;
    
    String message = labels[current].text;
    Font thefont = font;
    int wrapAt = bounds.width();
    
    lines.removeAllElements();
    
    int widestLine = 0;
    int breakAt = -1;
    
    int width = thefont.stringWidth(message);
    
    // Word-wrap the message into lines that fit the text area
    if (width > wrapAt || message.indexOf('\n') >= 0)
    {
      // A zero-width text area counts as no limit.
      if (wrapAt == 0)
      {
        wrapAt = 32000;
      }
      
      breakAt = 0;
      int p = 0;
      
      while (true)
      {
        if (p < message.length())
        {
          char ch = message.charAt(p);
          
          if (ch == '\n')
          {
            width = thefont.stringWidth(message.substring(0, p));
            
            // Prefix too wide: break at the last fitting space instead; substring(p + 1) drops
            // that space, and the text after it rescans up to the newline.
            if ((width > wrapAt) && 
              (breakAt > 0))
            {
              p = breakAt;
            }
            
            widestLine = Math.max(widestLine, width);
            
            lines.addElement(message.substring(0, p));
            
            message = message.substring(p + 1);
            

            breakAt = 0;
            p = 0;
            

          }
          else if (ch == ' ')
          {
            width = thefont.stringWidth(message.substring(0, p));
            
            if (width > wrapAt)
            {
              // With no earlier fitting space, the long word ending here becomes its own line.
              if (breakAt > 0)
              {
                p = breakAt;
              }
              
              widestLine = Math.max(widestLine, thefont.stringWidth(message.substring(0, p)));
              
              lines.addElement(message.substring(0, p));
              
              message = message.substring(p + 1);
              
              breakAt = 0;
              p = 0;
            }
            else
            {
              breakAt = p;
              p++;
              continue;
            }
          }
          else
          {
            p++;
            continue;
          }
        }
        


        // At the end, one more break at the last fitting space if the remainder is too wide; what
        // is left is added after the loop.
        if (message.length() == p)
        {
          if (thefont.stringWidth(message) > wrapAt) {
            if (breakAt > 0) {
              widestLine = Math.max(widestLine, thefont.stringWidth(message.substring(0, breakAt)));
              
              lines.addElement(message.substring(0, breakAt));
              
              message = message.substring(breakAt + 1);
            }
          }
          
          break;
        }
        
      }
      
    }
    

    lines.addElement(message);
    
    widestLine = Math.max(widestLine, thefont.stringWidth(message));
  }
  
  public final int getCurrent() {
    return current;
  }
  
  public final boolean isLast() {
    if (current == labels.length - 1)
    {
      return true;
    }
    
    return false;
  }
  
  public final void draw(Graphics g)
  {
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    // The label's count selects the icon, so it must be a valid index into icons.
    g.drawImage(icons[labels[current].count], 2, 2, Graphics.TOP | Graphics.LEFT);
    


    int voffset = bounds.top;
    int linesCount = lines.size();
    int lineHeight = font.getHeight();
    

    for (int i = 0; i < linesCount; i++)
    {
      String line = (String)lines.elementAt(i);
      int x = bounds.left;
      // Lines stack at whole font heights from the text area's top.
      int y = voffset + i * lineHeight;
      
      g.setFont(font);
      
      g.setColor(0, 0, 0);
      
      g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
