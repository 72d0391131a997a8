package dev.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.HashMap;

/**
 *  Componente responsável pela atualização da inicialização do Cursor WAIT.
 */
public class WaitStateSupport {

    /** Container cujos componentes recebem o cursor de espera. */
    protected Container fOwner;

    /** Mensagem da exceção quando o estado de espera não está ativo. */
    private static final String message = "";

    /**
     * Construtor recebendo um containner como atributo, para atualização .
     * 
     * @param owner
     *            Containner.
     */
    public WaitStateSupport(Container owner) {
        this.fOwner = owner;
    }

    /**
     * Verifica se o estado de WAIT está ativo.
     * 
     * @return true se o estado de WAIT estiver ativo.
     */
    public boolean isWaitState() {
        return fWaitState > 0;
    }

    /**
     * Seta o estado ativo do cursor em WAIT.
     * 
     * @param waitState
     *            um booleano para indicar o novo estado.
     */
    public void setWaitState(boolean waitState) {
        if (waitState) {
            fWaitState++;
        } else if (fWaitState != 0) {
            fWaitState--;
        }

        else {
            throw new IllegalStateException(message);
        }

        if ((fWaitState == 1 && waitState) || (fWaitState == 0 && !waitState)) {
            synchronized (fOwner.getTreeLock()) {
                setWaitState(fOwner, waitState);
            }
        }
        if (!isWaitState()) {
            fComponentCursorMap.clear();
        }
    }

    /**
     * Atualiza o estado em todos os componentes definidos.
     * 
     * @param container
     *            um container.
     * @param waitState
     *            o estado.
     */
    protected void setWaitState(Container container, boolean waitState) {
        setWaitState((Component) container, waitState);

        for (int i = 0; i < container.getComponentCount(); i++) {

            Component c = container.getComponent(i);
            if (c instanceof Container) {
                setWaitState((Container) c, waitState);
            } else {
                setWaitState(c, waitState);
            }

        }
    }

    /**
     * Inicializa o Cursor do componente.
     * 
     * @param component
     *            um componente.
     * @param waitState
     *            a flag.
     */
    protected void setWaitState(Component component, boolean waitState) {
        if (waitState) {

            fComponentCursorMap.put(component,
                component.isCursorSet() ? component.getCursor() : null);
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        } else {
            component.setCursor((Cursor) fComponentCursorMap.remove(component));
        }
    }

    /** Tabela do componente do cursor. */
    protected HashMap fComponentCursorMap = new HashMap();

    /** Estado do WAIT. */
    protected int fWaitState = 0;
}
