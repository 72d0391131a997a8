package dev.gui;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * <p>Helper class to use a Color whose value is taken from LookAndFeel.
 * It allows to use the color even when the LookAndFeel is not exists in
 * the time of color are used.</p>
 */
public class LafColor extends Color {

  public LafColor(){
    super(0);
  }

  public LafColor(String colorKey){
    this(colorKey,0);
  }

  public LafColor(String colorKey, float koef){
    this(colorKey,koef,null);
  }

  public LafColor(String colorKey, float koef, Color defaultColor){
    this();
    fColorKey = colorKey;
    fKoefficient=koef;
    fDefaultColor = defaultColor;
  }

  protected String fColorKey;
  protected Color fDefaultColor;
  protected float fKoefficient=0;
  protected Color fCachedLafColor;
  protected Color fCachedColor;

  @Override
  public int getRGB(){
    Color clr = UIManager.getColor(fColorKey);
    if(clr==null)
      clr=fDefaultColor;
    if(clr!=null && (fCachedLafColor==null || !fCachedLafColor.equals(clr))){
      fCachedColor = clr;
      fCachedLafColor = clr;
      if(fKoefficient>0){
        fCachedColor = UIUtils.getBrighter(fCachedLafColor, fKoefficient);
      }
      if(fKoefficient<0){
        fCachedColor = UIUtils.getDarker(fCachedLafColor, Math.abs(fKoefficient));
      }
    }
    return fCachedColor!=null ? fCachedColor.getRGB() : 0;
  }
}
