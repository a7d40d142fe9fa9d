package org.solvelin.location.sirf;

import java.util.HashMap;

/**
 * @brief Abstract decoder for one SiRF message type.
 * Each message decoder implements this interface for generic sirf message objects and stores
 * the decoded values in the shared data map.
 */
public abstract class SirfMessageDecoder {
    /**
     * Decoders start enabled.
     */
    private boolean enabled = true;

    /**
     * Volatile covers only the map reference, not the map contents.
     */
    protected volatile HashMap tmpData;

    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    public boolean isEnabled() {
    	return enabled;
    }

    public void setDataMap(HashMap data) {
    	// After setDataMap, tmpData is never null; a null argument gets an empty map.
    	if (data == null) {
    		data = new HashMap();
    	}
    	this.tmpData = data;
    }

    public abstract int getMessageId();

    public abstract String getMessageName();

    protected abstract void decode(SirfMessage sirfMessage);

}
