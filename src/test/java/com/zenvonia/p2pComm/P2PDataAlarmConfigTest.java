package com.zenvonia.p2pComm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class P2PDataAlarmConfigTest {
    private static String switches(P2PDataAlarmConfig cfg) {
        return "" + cfg.isSupportOSD() + cfg.isWarnToneChecked() + cfg.is433MAlmOpened()
                + cfg.isGasAlmOpened() + cfg.isPIRAlarmEnabled();
    }

    @Test
    public void eachSwitchAndTheVoiceLevelReadBackWhatWasSet() {
        P2PDataAlarmConfig cfg = new P2PDataAlarmConfig();
        // Device voice levels 0, 3, 6, 7 come back as the spinner index 0..3.
        int[] levels = {0, 3, 6, 7};
        for (int i = 0; i < levels.length; i++) {
            cfg.SetVoicelevelValue(i % 2 == 0, levels[i]);
            assertEquals(i, cfg.GetVoiceAlarmDetLevel());
            assertEquals(i % 2 == 0, cfg.isWarnToneChecked());
        }

        cfg.setOSDISChecked(true);
        cfg.Set433MAlmOpened(false);
        cfg.SetGasAlmOpened(true);
        cfg.SetPIRAlarmEnabled(false);
        assertEquals("truefalsefalsetruefalse", switches(cfg));

        cfg.setOSDISChecked(false);
        cfg.SetVoicelevelValue(true, 6);
        cfg.Set433MAlmOpened(true);
        cfg.SetGasAlmOpened(false);
        cfg.SetPIRAlarmEnabled(true);
        assertEquals("falsetruetruefalsetrue", switches(cfg));
        assertEquals(2, cfg.GetVoiceAlarmDetLevel());
        assertEquals(120, cfg.PIRAlmLevel);
    }
}
