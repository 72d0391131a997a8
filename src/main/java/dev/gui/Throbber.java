package dev.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Classe que implementa o Throbber
 */
public class Throbber extends JComponent implements ActionListener {

    /** Prefixos das mensagens de exceção. */
    private static final String messages[] = {
        "",
        ""
    };

    /** Numero de ticks */
    protected int fTicksNumber = 15;

    /** Areas que definem os ticks */
    protected Area[] fTickAreas;

    /** Cores dos ticks */
    protected Color[] fTickColors;

    /** Offset da cor */
    protected int fTickColorOffset = 0;

    /** Barra de style */
    public static final int STYLE_BARS = 1;

    /** Bolinha de style */
    public static final int STYLE_DOTS = 2;

    /** Estilo padrão */
    protected int fStyle = STYLE_BARS;

    /** Escala do throbber */
    protected double fScale = 1;

    /** Timer. */
    protected Timer fTimer = new Timer(100, this);

    /** Bound relativos. */
    protected Rectangle fRelativeTicksBounds;

    /** Bounds dos ticks */
    protected Rectangle fTicksBounds;

    /** The transform. */
    protected AffineTransform fTransform;

    /** Construtor Padrão. */
    public Throbber() {
        buildTicks();
    }

    /**
     * Get do style.
     * 
     * @return the style.
     */
    public int getStyle() {
        return fStyle;
    }

    /**
     * Specifies the style (one of STYLE_BARS or STYLE_DOTS).
     * 
     * @param aStyle
     *            a style.
     */
    public void setStyle(int aStyle) {
        if (fStyle != aStyle) {
            this.fStyle = aStyle;
            buildTicks();
        }
    }

    /**
     * Get do número de ticks.
     * 
     * @return the ticks number.
     */
    public int getTicksNumber() {
        return fTicksNumber;
    }

    /**
     * Specifies the ticks number (default value is 15).
     * 
     * @param aTicksNumber
     *            the ticks number.
     * 
     * @throws IllegalArgumentException
     *             if ticks number < 5
     */
    public void setTicksNumber(int aTicksNumber) {

        if (aTicksNumber < 5) {
            throw new IllegalArgumentException(messages[1] + aTicksNumber);
        }

        if (fTicksNumber != aTicksNumber) {
            this.fTicksNumber = aTicksNumber;
            buildTicks();
            repaint();
        }
    }

    /**
     * Get da escala.
     * 
     * @return the scale.
     */
    public double getScale() {
        return fScale;
    }

    /**
     * Define a escala do componente.
     * 
     * @param aScale
     *            the scale.
     * 
     * @throws IllegalArgumentException
     *             if a scale is <= 0
     */
    public void setScale(double aScale) {

        if (aScale <= 0) {
            throw new IllegalArgumentException(messages[0] + aScale);
        }

        if (this.fScale != aScale) {
            this.fScale = aScale;
            calcRelativeTicksBounds();
            repaint();
        }
    }

    /**
     * Get da escala interna.
     * 
     * @return the scale.
     */
    protected double getScaleInt() {
        return isFillBounds() ? fFillBoundsScale : fScale;
    }

    /** The fill bounds scale. */
    protected double fFillBoundsScale = 1;

    /**
     * Verifica se o componente é preechido.
     * 
     * @return true if this component is filled
     */
    public boolean isFillBounds() {
        return fFillBounds;
    }

    /**
     * Especifica se o componente deve ser preenchido.
     * 
     * @param filled
     *            the value.
     */
    public void setFillBounds(boolean filled) {

        if (fFillBounds != filled) {
            this.fFillBounds = filled;
            updateFillBoundsScale();
            calcRelativeTicksBounds();
            repaint();
        }
    }

    /**
     * Atualiza a escala da barra.
     */
    private void updateFillBoundsScale() {

        if (fTicksBounds != null) {
            int space = 1;
            Insets insets = getInsets();
            int w = getWidth() - insets.left - insets.right;
            int h = getHeight() - insets.top - insets.bottom;
            fFillBoundsScale = Math.min((w - 2 * space) / (double) fTicksBounds.width,
                (h - 2 * space) / (double) fTicksBounds.height);
        }
    }

    /** Especifica se o componente deve ser preenchido. */
    protected boolean fFillBounds = false;

    /**
     * Get do raio.
     * 
     * @return the radius
     */
    public int getRadius() {
        return fRadius;
    }

    /**
     * Define o raio.
     * 
     * @param radius
     *            the radius.
     * 
     */
    public void setRadius(int radius) {
        if (this.fRadius != radius) {
            this.fRadius = radius;
            buildTicks();
            repaint();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.JComponent#isOpaque()
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Metodo da construção padrão.
     */
    protected void buildTicks() {
        fTickColorOffset = 0;
        buildTickAreas();
        buildTickColors();
        calcTicksBounds();
        updateFillBoundsScale();
        calcRelativeTicksBounds();
    }

    /** Calcula a area do Ticks. */
    protected void calcTicksBounds() {
        fTicksBounds = new Rectangle();
        for (int i = 0; i < fTickAreas.length; i++) {
            fTicksBounds = fTicksBounds.union(fTickAreas[i].getBounds());
        }
    }

    /** Metodo para gerar as cores da faixa (top ticks). */
    protected void buildTickColors() {

        fTickColors = new Color[fTicksNumber];
        Color c = getForeground();

        if (c == null) {
            c = Color.BLACK;
        }

        float fR = c.getRed();
        float fG = c.getGreen();
        float fB = c.getBlue();
        float fA = c.getAlpha();

        c = getBackground();

        if (c == null) {
            c = Color.LIGHT_GRAY;
        }

        float bR = c.getRed();
        float bG = c.getGreen();
        float bB = c.getBlue();
        float bA = c.getAlpha();

        double incR = ((double) fR - bR) / fTicksNumber;
        double incG = ((double) fG - bG) / fTicksNumber;
        double incB = ((double) fB - bB) / fTicksNumber;
        double incA = ((double) fA - bA) / fTicksNumber;

        for (int i = 0; i < fTickAreas.length; i++) {
            int r = (int) Math.round(bR + (fTicksNumber - i) * incR);
            int g = (int) Math.round(bG + (fTicksNumber - i) * incG);
            int b = (int) Math.round(bB + (fTicksNumber - i) * incB);
            int a = (int) Math.round(bA + (fTicksNumber - i) * incA);

            fTickColors[i] = new Color(r, g, b, a);
        }
    }

    /** {@inheritDoc} * @see java.awt.Component#setBackground(java.awt.Color) */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        buildTickColors();
    }

    /** {@inheritDoc} * @see java.awt.Component#setForeground(java.awt.Color) */
    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        buildTickColors();
    }

    /** Metodo para começar a construção dos Ticks (top ticks). */
    protected void buildTickAreas() {

        fTickAreas = new Area[fTicksNumber];
        double theta = (2 * Math.PI) / fTicksNumber;

        for (int i = 0; i < fTicksNumber; i++) {

            Area area = null;

            switch (fStyle) {
                case STYLE_DOTS: {
                    area = buildDot();
                    break;
                }

                default: {
                    area = buildBar();
                    break;
                }
            }

            AffineTransform xform = new AffineTransform();
            xform.concatenate(AffineTransform.getTranslateInstance(fRadius, -BAR_HEIGHT / 2.0));
            area.transform(xform);

            double angle = -i * theta;

            area.transform(AffineTransform.getRotateInstance(angle, 0, 0));

            fTickAreas[i] = area;
        }
    }

    /** Raio */
    protected int fRadius = 48;

    /** Largura da Barra de ticks. */
    protected final static int BAR_WIDTH = 32;

    /** Altura da Barra de ticks. */
    protected final static int BAR_HEIGHT = 16;

    /** Metodo que Gera a Barra de ticks. */
    protected Area buildBar() {
        Area bar = new Area(new Rectangle2D.Double(BAR_HEIGHT / 2.0, 0, BAR_WIDTH, BAR_HEIGHT));
        bar.add(new Area(new Ellipse2D.Double(0, 0, BAR_HEIGHT, BAR_HEIGHT)));
        bar.add(new Area(new Ellipse2D.Double(BAR_WIDTH, 0, BAR_HEIGHT, BAR_HEIGHT)));
        return bar;
    }

    /** Metodo que gera a Bolinha de ticks. */
    protected Area buildDot() {
        return new Area(new Ellipse2D.Double(0, 0, BAR_HEIGHT, BAR_HEIGHT));
    }

    /**
     * Avança o offset das cores a cada disparo do timer e redesenha os ticks.
     * 
     * @param event
     *            the event.
     */
    public void actionPerformed(ActionEvent event) {
        if (fTickColorOffset == fTicksNumber - 1) {
            fTickColorOffset = 0;
        } else {
            fTickColorOffset++;
        }

        if (fRelativeTicksBounds != null) {
            repaint(fRelativeTicksBounds);
        } else {
            repaint();
        }
    }

    /**
     * Inicia o Timer.
     */
    public void start() {
        fTimer.start();
    }

    /**
     * Verifica se Timer está rodando.
     * 
     * @return true se estiver rodando.
     */
    public boolean isRunning() {
        return fTimer.isRunning();
    }

    /**
     * Define o estado de execução.
     * 
     * @param running
     *            o estado.
     */
    public void setRunning(boolean running) {
        if (running) {
            fTimer.start();
        } else {
            fTimer.stop();
        }
    }

    /**
     * Para o Timer.
     */
    public void stop() {
        fTimer.stop();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (!aFlag && isRunning()) {
            stop();
        }
    }

    /** {@inheritDoc} * @see java.awt.Component#removeNotify() */
    @Override
    public void removeNotify() {
        if (isRunning()) {
            stop();
        }
        super.removeNotify();
    }

    /**
     * Define os bounds e recalcula a escala e os bounds relativos dos ticks.
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        updateFillBoundsScale();
        calcRelativeTicksBounds();
    }

    /* Relative Bounds */
    protected void calcRelativeTicksBounds() {
        fTransform = new AffineTransform();
        fTransform.translate(getWidth() / 2.0, getHeight() / 2.0);
        double scale = getScaleInt();
        fTransform.scale(scale, scale);
        if (fTicksBounds != null) {
            Area area = new Area(fTicksBounds);
            area.transform(fTransform);
            fRelativeTicksBounds = area.getBounds();
        }
    }

    /** {@inheritDoc} * @see javax.swing.JComponent#paintComponent(java.awt.Graphics) */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        Color tempColor = null;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.transform(fTransform);
        if (isRunning()) {
            int ic = fTickColorOffset;
            for (int j = 0; j < fTickAreas.length; j++) {
                if (ic >= fTickColors.length) {
                    ic = 0;
                }
                tempColor = fTickColors[ic];
                g2.setColor(tempColor);
                g2.fill(fTickAreas[j]);
                ic++;
            }
            g2.dispose();
            return;
        }

        g2.setColor(fTickColors[(fTickColors.length / 2)]);
        for (int j = 0; j < fTickAreas.length; j++) {
            g2.fill(fTickAreas[j]);
        }
        g2.dispose();
    }

}
