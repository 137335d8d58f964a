/*
 * Runs plugin.firebase_storage from Lua: save, load and delete work on a path after init, and each
 * reports through a callback with ok and either bytes or an error message. The tests cover
 * overwriting, binary content, missing objects and bad calls.
 */
package plugin.firebase_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.Game;

import org.junit.Test;

public class StorageTest extends Game {
    private static final String STORAGE = "storage = require 'plugin.firebase_storage'\n";

    @Test
    public void saveThenLoadGivesTheLastBytes() throws Exception {
        // The second save replaces the first; the four bytes, including NUL and byte 255, come
        // back unchanged.
        assertEquals("true|true|true,true,4", play(STORAGE + "storage.init()\n"
                + "storage.save('saves/slot1', 'one', rec)\n"
                + "storage.save('saves/slot1', 'a\\0b\\255', rec)\n"
                + "storage.load('saves/slot1', function(ok, bytes) rec(ok, bytes == 'a\\0b\\255', #bytes) end)"));
    }

    @Test
    public void deletedObjectCannotBeLoadedOrDeleted() throws Exception {
        // After a delete, both load and a second delete fail with the same message.
        assertEquals("true|true|false,Object does not exist at location.|false,Object does not exist at location.",
                play(STORAGE + "storage.init()\n"
                + "storage.save('saves/slot1', 'x', rec)\n"
                + "storage.delete('saves/slot1', rec)\n"
                + "storage.load('saves/slot1', rec)\n"
                + "storage.delete('saves/slot1', rec)"));
    }

    @Test
    public void saveBeforeInitOrWithABadPathIsALuaError() throws Exception {
        // A save before init fails with any message; after init, a number path fails the type
        // check.
        play(STORAGE + "rec(pcall(storage.save, 'saves/slot1', 'x', rec))\n"
                + "storage.init()\n"
                + "rec(pcall(storage.save, 5, 'x', rec))");
        assertTrue(lua("log[1]"), lua("log[1]").startsWith("false,"));
        assertTrue(lua("log[2]"), lua("log[2]").contains("string expected"));
    }
}
