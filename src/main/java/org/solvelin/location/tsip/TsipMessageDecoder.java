package org.solvelin.location.tsip;

import java.util.HashMap;

/**
 * Clase base para los decodificadores de mensajes de un recordIO (TSIP)
 */
public abstract class TsipMessageDecoder {
    
    
    private boolean enabled = true;
    /**
     * Shared by reference with whoever calls setDataMap, not copied. Decoders write their results
     * into it, so setDataMap must run before decode, or decode hits a null map.
     */
    protected volatile HashMap tmpData;
    
    
    /*--------------------------
     * GETTERS Y SETTERS
     -------------------------*/
    /**
     * Habilita o deshabilita un decoder
     * <p>
     * Se podria realizar un manejador de Habilitacion/Deshabilitacion de
     * decoders, pero tendria tambien su caracter de intrusion
     */
    public void setEnabled(boolean enabled) {
            this.enabled = enabled;
    }
    
    public boolean isEnabled() {
            return enabled;
    }
    
    /**
     * Realiza una referencia al HashMap donde se almacenan los datos decodificados
     */
    public void setDataMap(HashMap data) {
        //nunca deberia ser en null pero este codigo no esta exento de bugs
        if (data == null)
            data = new HashMap();
        tmpData = data;
    }

    public abstract int getMessageId();
    
    public abstract String getMessageName();

    protected abstract void decode(TsipMessage _message);
    
}
