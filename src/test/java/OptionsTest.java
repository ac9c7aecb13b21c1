import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void selectCyclesEachSettingAndBackSavesThemForTheNextStart() throws Exception {
        WFightN60 game = Host.startAtMainMenu();
        // No record is stored yet, so the defaults are in force.
        assertArrayEquals(new byte[] {1, 0, 1, 1, 1, 1}, game.settings);
        Host.choose(0, WFightN60.menuOptions);
        Host.await(WFightN60.SetupCanvas.class);

        // Fire changes the setting of the current row at once.
        Host.press(Host.FIRE);
        assertFalse(game.isSoundOn());
        Host.press(Host.DOWN, Host.FIRE);
        assertFalse(game.isEasy());
        // Rounds and time have three values each and wrap to 0 after the last.
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(2, game.getRoundsSetting());
        Host.press(Host.FIRE);
        assertEquals(0, game.getRoundsSetting());
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(2, game.getTimeSetting());
        // Down from the last row wraps to Sound.
        Host.press(Host.DOWN, Host.FIRE);
        assertTrue(game.isSoundOn());

        Host.press(Host.SOFT2);
        Host.awaitMenu(0);
        // All six settings are kept as one record, id 1, in fight_setup.
        RecordStore store = RecordStore.openRecordStore("fight_setup", false);
        assertArrayEquals(new byte[] {1, 1, 0, 2, 1, 1}, store.getRecord(1));
        store.closeRecordStore();

        // Clearing the array first proves that loadSettings reads the stored record back.
        game.settings = new byte[6];
        game.loadSettings();
        assertArrayEquals(new byte[] {1, 1, 0, 2, 1, 1}, game.settings);
    }
}
