package com.vivo.agent.business.twscommand.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.model.bean.SkillDetailBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The earphone quick commands: a saved command becomes the device's checked one, choosing
 * another moves the check, and each device sees only its own official and own commands.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsCommandViewModelTest {

    private static MacBean device(String mac) {
        MacBean bean = new MacBean();
        bean.setMac(mac);
        bean.setLocalMac(mac);
        bean.setDeviceName("buds " + mac);
        return bean;
    }

    private static SkillDetailBean command(String mac, String content, String official) {
        SkillDetailBean bean = new SkillDetailBean();
        bean.setMac(mac);
        bean.setContent(content);
        bean.setOfficial(official);
        return bean;
    }

    private static String checkedOf(List<SkillDetailBean> list, String content) {
        for (SkillDetailBean bean : list) {
            if (content.equals(bean.getContent())) {
                return bean.getChecked();
            }
        }
        throw new AssertionError("no command " + content);
    }

    @Test
    public void savedCommandIsCheckedAndChoosingAnotherMovesTheCheck() {
        TwsCommandViewModel viewModel = new TwsCommandViewModel();
        MacBean buds = device("AA:BB");

        viewModel.saveCommand(command("AA:BB", "play music", "yes")).blockingFirst();
        viewModel.saveCommand(command("AA:BB", "call home", "no")).blockingFirst();

        List<SkillDetailBean> official = viewModel.queryCommandList(buds, "yes").blockingFirst();
        List<SkillDetailBean> own = viewModel.queryCommandList(buds, "no").blockingFirst();
        assertEquals(1, official.size());
        assertEquals(1, own.size());
        assertEquals("", checkedOf(official, "play music"));
        assertEquals("checked", checkedOf(own, "call home"));

        int changed = viewModel.updateCheckedCommand(command("AA:BB", "play music", "yes")).blockingFirst();
        assertEquals(2, changed);
        assertEquals("checked", checkedOf(viewModel.queryCommandList(buds, "yes").blockingFirst(), "play music"));
        assertEquals("", checkedOf(viewModel.queryCommandList(buds, "no").blockingFirst(), "call home"));
    }

    @Test
    public void devicesKeepTheirOwnCommandsAndUnknownCommandsChangeNothing() {
        TwsCommandViewModel viewModel = new TwsCommandViewModel();
        viewModel.saveCommand(command("AA:BB", "play music", "no")).blockingFirst();
        viewModel.saveCommand(command("CC:DD", "next song", "no")).blockingFirst();

        List<SkillDetailBean> first = viewModel.queryCommandList(device("AA:BB"), "no").blockingFirst();
        assertEquals(1, first.size());
        assertEquals("play music", first.get(0).getContent());
        // Each device keeps its own checked command.
        assertEquals("checked", first.get(0).getChecked());
        assertEquals("checked", checkedOf(viewModel.queryCommandList(device("CC:DD"), "no").blockingFirst(), "next song"));

        // A command that is not stored is not checked, and nothing else changes.
        assertEquals(0, (int) viewModel.updateCheckedCommand(command("AA:BB", "unknown", "no")).blockingFirst());
        assertEquals("checked", checkedOf(viewModel.queryCommandList(device("AA:BB"), "no").blockingFirst(), "play music"));

        viewModel.deleteOfficialCommand();
        assertTrue(viewModel.queryCommandList(device("AA:BB"), "yes").blockingFirst().isEmpty());
        assertEquals(1, viewModel.queryCommandList(device("AA:BB"), "no").blockingFirst().size());
    }
}
