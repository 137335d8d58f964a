package plugin.firebase_database;

/**
 * A watch as LuaLoader keeps it under its id: a listener on one reference that can detach itself.
 */
interface LuaEventListener {
    void removeEventListener();
}
