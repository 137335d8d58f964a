/*
 * Drives plugin.firebase_database through play, which runs four frames and joins the log with "|".
 * Watches added from Lua fire once with the current data and then on each write. Write callbacks
 * log nil when the write succeeds.
 */
package plugin.firebase_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.Game;

import org.junit.Test;

/**
 * The database keeps its data for the whole run, so each test has its own path.
 */
public class DatabaseTest extends Game {
    private static final String DB = "db = require 'plugin.firebase_database'\n";

    @Test
    public void valueWatchGetsTheValueThenEachWrite() throws Exception {
        // The watch fires first with no data, then with ana = 10, and the write's callback logs
        // nil.
        assertEquals("true,nil|true,10|nil", play(DB + "db.addValueWatch({'scores'}, function(ok, v) rec(ok, v and v.ana) end)\n"
                + "db.writeValue({'scores', 'ana'}, 10, rec)"));
    }

    @Test
    public void childWatchGetsAddedChangedRemoved() throws Exception {
        // The watch reports the existing child as added, then changed to 12, then removed with its
        // last value; each write callback logs nil.
        assertEquals("nil|added,ana,10,nil|changed,ana,12,nil|nil|removed,ana,12|nil", play(DB + 
                "db.writeValue({'child', 'scores', 'ana'}, 10, rec)\n"
                + "db.addChildWatch({'child', 'scores'}, rec)\n"
                + "db.writeValue({'child', 'scores', 'ana'}, 12, rec)\n"
                + "db.writeValue({'child', 'scores', 'ana'}, nil, rec)"));
    }

    @Test
    public void pushesMakeOrderedKeys() throws Exception {
        String log = play(DB + "keys = {}\n"
                + "db.addChildWatch({'log'}, function(e, k, v, p) rec(e, k, v.msg, p) end)\n"
                + "function pushed(k, err) keys[#keys + 1] = k rec(err) end\n"
                + "db.pushAndWriteValue({'log'}, {msg = 'hi'}, pushed)\n"
                + "db.pushAndWriteValue({'log'}, {msg = 'ho'}, pushed)");
        String first = lua("keys[1]"), second = lua("keys[2]");
        // The second added event carries the first key as its previous-sibling argument, and push
        // keys sort in push order.
        assertEquals("added," + first + ",hi,nil|nil|added," + second + ",ho," + first + "|nil", log);
        assertTrue(first.compareTo(second) < 0);
    }

    @Test
    public void removeWatchStopsOnlyThatWatch() throws Exception {
        // Only watch b logs, both its initial nil and the written 1.
        assertEquals("b,nil|b,1|nil", play(DB + "a = db.addValueWatch({'removed'}, function(ok, v) rec('a', v) end)\n"
                + "db.addValueWatch({'removed'}, function(ok, v) rec('b', v) end)\n"
                + "db.removeWatch(a)\n"
                + "db.writeValue({'removed'}, 1, rec)"));
    }

    @Test
    public void badPathIsALuaErrorAndAnUnknownWatchIdIsIgnored() throws Exception {
        play(DB + "rec(pcall(db.writeValue, {'a', true}, 1, rec))\n"
                + "rec(pcall(db.removeWatch, 'nope'))");
        assertTrue(lua("log[1]"), lua("log[1]").startsWith("false,") && lua("log[1]").contains("string expected, got boolean"));
        assertEquals("true", lua("log[2]"));
        // Exactly two entries: the write rejected for its path never called rec, and removing an
        // unknown id does nothing.
        assertEquals("2", lua("#log"));
    }
}
