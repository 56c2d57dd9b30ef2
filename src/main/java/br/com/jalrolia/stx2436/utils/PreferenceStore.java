/*
 * Persists equalizer, crossover, routing, volume, limiter, delay, phase, frequency and sweep
 * settings in Android SharedPreferences and rebuilds them as byte arrays. Each save method pulls
 * fields from fixed positions of an array with ByteUtils.readBits and stores each as an int under
 * its own key. The matching load method reads those keys, falling back to fixed defaults for keys
 * never saved, and writes them with ByteUtils.writeBits into a fresh zeroed array at the same
 * positions. A save and its load must therefore agree on file name, keys and positions. Methods
 * that take a channel use a separate preferences file per channel but reuse the same key names.
 */
package br.com.jalrolia.stx2436.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Stores one preset value from index 1 and fifteen band values from indexes 2 to 16, each a
     * single-position field; index 0 of data is never read.
     */
    public static void saveGraphEq(Context context, byte[] data) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences sp = context.getSharedPreferences("sp_stx2436_graph_eq_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        int preset = ByteUtils.readBits(data, 1, 1);
        int graphEq25 = ByteUtils.readBits(data, 2, 2);
        int graphEq40 = ByteUtils.readBits(data, 3, 3);
        int graphEq63 = ByteUtils.readBits(data, 4, 4);
        int graphEq100 = ByteUtils.readBits(data, 5, 5);
        int graphEq160 = ByteUtils.readBits(data, 6, 6);
        int graphEq250 = ByteUtils.readBits(data, 7, 7);
        int graphEq400 = ByteUtils.readBits(data, 8, 8);
        int graphEq630 = ByteUtils.readBits(data, 9, 9);
        int graphEq1k = ByteUtils.readBits(data, 10, 10);
        int graphEq1600 = ByteUtils.readBits(data, 11, 11);
        int graphEq2500 = ByteUtils.readBits(data, 12, 12);
        int graphEq4k = ByteUtils.readBits(data, 13, 13);
        int graphEq6k3 = ByteUtils.readBits(data, 14, 14);
        int graphEq10k = ByteUtils.readBits(data, 15, 15);
        int graphEq16k = ByteUtils.readBits(data, 16, 16);

        // All keys go through one editor and become visible together when commit runs.
        spe.putInt("sp_graph_eq_preset", preset);
        spe.putInt("sp_graph_eq_25", graphEq25);
        spe.putInt("sp_graph_eq_40", graphEq40);
        spe.putInt("sp_graph_eq_63", graphEq63);
        spe.putInt("sp_graph_eq_100", graphEq100);
        spe.putInt("sp_graph_eq_160", graphEq160);
        spe.putInt("sp_graph_eq_250", graphEq250);
        spe.putInt("sp_graph_eq_400", graphEq400);
        spe.putInt("sp_graph_eq_630", graphEq630);
        spe.putInt("sp_graph_eq_1000", graphEq1k);
        spe.putInt("sp_graph_eq_1600", graphEq1600);
        spe.putInt("sp_graph_eq_2500", graphEq2500);
        spe.putInt("sp_graph_eq_4000", graphEq4k);
        spe.putInt("sp_graph_eq_6300", graphEq6k3);
        spe.putInt("sp_graph_eq_10000", graphEq10k);
        spe.putInt("sp_graph_eq_16000", graphEq16k);
        // commit writes synchronously on the calling thread and returns a success flag that is not
        // checked here.
        spe.commit();
    }

    /**
     * Builds the graphic EQ array from the saved keys, at the positions saveGraphEq reads.
     */
    public static byte[] loadGraphEq(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_stx2436_graph_eq_main", 0);
        // Seventeen bytes cover indexes 0 to 16; index 0 is never written and stays 0 in the
        // result.
        byte[] data = new byte[17];
        // Every graphic EQ key, preset included, defaults to 0 when it was never saved.
        int preset = sp.getInt("sp_graph_eq_preset", 0);
        int graphEq25 = sp.getInt("sp_graph_eq_25", 0);
        int graphEq40 = sp.getInt("sp_graph_eq_40", 0);
        int graphEq63 = sp.getInt("sp_graph_eq_63", 0);
        int graphEq100 = sp.getInt("sp_graph_eq_100", 0);
        int graphEq160 = sp.getInt("sp_graph_eq_160", 0);
        int graphEq250 = sp.getInt("sp_graph_eq_250", 0);
        int graphEq400 = sp.getInt("sp_graph_eq_400", 0);
        int graphEq630 = sp.getInt("sp_graph_eq_630", 0);
        int graphEq1k = sp.getInt("sp_graph_eq_1000", 0);
        int graphEq1600 = sp.getInt("sp_graph_eq_1600", 0);
        int graphEq2500 = sp.getInt("sp_graph_eq_2500", 0);
        int graphEq4k = sp.getInt("sp_graph_eq_4000", 0);
        int graphEq6k3 = sp.getInt("sp_graph_eq_6300", 0);
        int graphEq10k = sp.getInt("sp_graph_eq_10000", 0);
        int graphEq16k = sp.getInt("sp_graph_eq_16000", 0);

        // Each value goes back to the index it was read from in saveGraphEq; for example the
        // sp_graph_eq_1000 key goes to index 10.
        ByteUtils.writeBits(data, 1, 1, preset);
        ByteUtils.writeBits(data, 2, 2, graphEq25);
        ByteUtils.writeBits(data, 3, 3, graphEq40);
        ByteUtils.writeBits(data, 4, 4, graphEq63);
        ByteUtils.writeBits(data, 5, 5, graphEq100);
        ByteUtils.writeBits(data, 6, 6, graphEq160);
        ByteUtils.writeBits(data, 7, 7, graphEq250);
        ByteUtils.writeBits(data, 8, 8, graphEq400);
        ByteUtils.writeBits(data, 9, 9, graphEq630);
        ByteUtils.writeBits(data, 10, 10, graphEq1k);
        ByteUtils.writeBits(data, 11, 11, graphEq1600);
        ByteUtils.writeBits(data, 12, 12, graphEq2500);
        ByteUtils.writeBits(data, 13, 13, graphEq4k);
        ByteUtils.writeBits(data, 14, 14, graphEq6k3);
        ByteUtils.writeBits(data, 15, 15, graphEq10k);
        ByteUtils.writeBits(data, 16, 16, graphEq16k);

        return data;
    }

    /**
     * Stores the parametric EQ fields of one channel: parEqFrequencia at indexes 1 to 2,
     * parEqGanho at 3 and parEqFatorQ at 4.
     */
    public static void saveParamEq(Context context, byte[] data, int channel) {
        String sp_main;
        // Channel 0 selects the input file and 1 to 4 select out_0 to out_3, one below the channel
        // number; for example channel 3 writes to sp_param_eq_canal_out_2. Any other value falls
        // back to the input file and so overwrites the input settings.
        switch (channel) {
            case 0:
                sp_main = "sp_param_eq_canal_input";
                break;
            case 1:
                sp_main = "sp_param_eq_canal_out_0";
                break;
            case 2:
                sp_main = "sp_param_eq_canal_out_1";
                break;
            case 3:
                sp_main = "sp_param_eq_canal_out_2";
                break;
            case 4:
                sp_main = "sp_param_eq_canal_out_3";
                break;
            default:
                sp_main = "sp_param_eq_canal_input";
                break;
        }
        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        SharedPreferences.Editor spe = sp.edit();
        // The frequency spans two positions while the other two fields use one each.
        int parEqFrequencia = ByteUtils.readBits(data, 1, 2);
        int parEqGanho = ByteUtils.readBits(data, 3, 3);
        int parEqFatorQ = ByteUtils.readBits(data, 4, 4);

        spe.putInt("sp_param_eq_frequencia", parEqFrequencia);
        spe.putInt("sp_param_eq_ganho", parEqGanho);
        spe.putInt("sp_param_eq_fator_q", parEqFatorQ);
        spe.commit();
    }

    /**
     * Rebuilds a five-byte array, indexes 0 to 4, for one channel from the file chosen the same
     * way as in saveParamEq; index 0 stays 0.
     */
    public static byte[] loadParamEq(Context context, int channel) {
        String sp_main;

        // This switch must stay identical to the one in saveParamEq, or a channel would load from
        // a different file than it saved to.
        switch (channel) {
            case 0:
                sp_main = "sp_param_eq_canal_input";
                break;
            case 1:
                sp_main = "sp_param_eq_canal_out_0";
                break;
            case 2:
                sp_main = "sp_param_eq_canal_out_1";
                break;
            case 3:
                sp_main = "sp_param_eq_canal_out_2";
                break;
            case 4:
                sp_main = "sp_param_eq_canal_out_3";
                break;
            default:
                sp_main = "sp_param_eq_canal_input";
                break;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        byte[] data = new byte[5];
        // Defaults for a never-saved channel are 1000 for parEqFrequencia, 0 for parEqGanho and 14
        // for parEqFatorQ.
        int parEqFrequencia = sp.getInt("sp_param_eq_frequencia", 1000);
        int parEqGanho = sp.getInt("sp_param_eq_ganho", 0);
        int parEqFatorQ = sp.getInt("sp_param_eq_fator_q", 14);

        ByteUtils.writeBits(data, 1, 2, parEqFrequencia);
        ByteUtils.writeBits(data, 3, 3, parEqGanho);
        ByteUtils.writeBits(data, 4, 4, parEqFatorQ);

        return data;
    }

    /**
     * Stores one output channel's crossover: freqHpf at indexes 1 to 2, hpf at 3, freqLpf at 4 to
     * 5, lpf at 6 and xoverPreset at 7.
     */
    public static void saveCrossover(Context context, byte[] data, int canal) {
        String sp_main;

        // Unlike saveParamEq, canal 0 maps to out_0 here, so canal 3 writes sp_xover_canal_out_3;
        // values outside 0 to 3 fall back to out_0.
        switch (canal) {
            case 0:
                sp_main = "sp_xover_canal_out_0";
                break;
            case 1:
                sp_main = "sp_xover_canal_out_1";
                break;
            case 2:
                sp_main = "sp_xover_canal_out_2";
                break;
            case 3:
                sp_main = "sp_xover_canal_out_3";
                break;
            default:
                sp_main = "sp_xover_canal_out_0";
                break;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        SharedPreferences.Editor spe = sp.edit();
        // Both frequencies span two positions; hpf, lpf and the preset use one each.
        int freqHpf = ByteUtils.readBits(data, 1, 2);
        int hpf = ByteUtils.readBits(data, 3, 3);
        int freqLpf = ByteUtils.readBits(data, 4, 5);
        int lpf = ByteUtils.readBits(data, 6, 6);
        int xoverPreset = ByteUtils.readBits(data, 7, 7);

        spe.putInt("sp_xover_freq_hpf", freqHpf);
        spe.putInt("sp_xover_hpf", hpf);
        spe.putInt("sp_xover_freq_lpf", freqLpf);
        spe.putInt("sp_xover_lpf", lpf);
        spe.putInt("sp_xover_preset", xoverPreset);
        spe.commit();
    }

    /**
     * Builds an eight-byte array, indexes 0 to 7, for one output channel using the same canal
     * mapping as saveCrossover; index 0 stays 0.
     */
    public static byte[] loadCrossover(Context context, int canal) {
        String sp_main;

        switch (canal) {
            case 0:
                sp_main = "sp_xover_canal_out_0";
                break;
            case 1:
                sp_main = "sp_xover_canal_out_1";
                break;
            case 2:
                sp_main = "sp_xover_canal_out_2";
                break;
            case 3:
                sp_main = "sp_xover_canal_out_3";
                break;
            default:
                sp_main = "sp_xover_canal_out_0";
                break;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        byte[] data = new byte[8];
        // A never-saved channel gets freqHpf 10, freqLpf 22000 and 0 for hpf, lpf and the preset.
        int freqHpf = sp.getInt("sp_xover_freq_hpf", 10);
        int hpf = sp.getInt("sp_xover_hpf", 0);
        int freqLpf = sp.getInt("sp_xover_freq_lpf", 22000);
        int lpf = sp.getInt("sp_xover_lpf", 0);
        int xoverPreset = sp.getInt("sp_xover_preset", 0);

        ByteUtils.writeBits(data, 1, 2, freqHpf);
        ByteUtils.writeBits(data, 3, 3, hpf);
        ByteUtils.writeBits(data, 4, 5, freqLpf);
        ByteUtils.writeBits(data, 6, 6, lpf);
        ByteUtils.writeBits(data, 7, 7, xoverPreset);

        return data;
    }

    /**
     * Routing is one field at index 0, the only position read, unlike most save methods here,
     * which skip index 0.
     */
    public static void saveRouting(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_roteamento", 0);
        SharedPreferences.Editor spe = sp.edit();
        int rotCanais = ByteUtils.readBits(data, 0, 0);

        spe.putInt("sp_roteamento_canais", rotCanais);
        spe.commit();
    }

    /**
     * Returns a one-byte array holding the saved routing value.
     */
    public static byte[] loadRouting(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_roteamento", 0);
        byte[] data = new byte[1];
        // Without a saved value the routing field is written from 0xAA.
        int rotCanais = sp.getInt("sp_roteamento_canais", 0xAA);

        ByteUtils.writeBits(data, 0, 0, rotCanais);

        return data;
    }

    /**
     * Stores master volume at index 1, channel volumes 0 to 3 at indexes 2 to 5 and the status
     * field at 6.
     */
    public static void saveVolume(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_volume_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        // Channel volume n sits at index 2 plus n; for example channel 3 is at index 5.
        int volMaster = ByteUtils.readBits(data, 1, 1);
        int volCanal0 = ByteUtils.readBits(data, 2, 2);
        int volCanal1 = ByteUtils.readBits(data, 3, 3);
        int volCanal2 = ByteUtils.readBits(data, 4, 4);
        int volCanal3 = ByteUtils.readBits(data, 5, 5);
        int volStatus = ByteUtils.readBits(data, 6, 6);

        spe.putInt("sp_volume_master", volMaster);
        spe.putInt("sp_volume_canal_0", volCanal0);
        spe.putInt("sp_volume_canal_1", volCanal1);
        spe.putInt("sp_volume_canal_2", volCanal2);
        spe.putInt("sp_volume_canal_3", volCanal3);
        spe.putInt("sp_volume_status", volStatus);
        spe.commit();
    }

    /**
     * Builds a seven-byte array with index 0 left at 0; an unsaved master defaults to 100,
     * channels to 0 and status to 31.
     */
    public static byte[] loadVolume(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_volume_main", 0);
        byte[] data = new byte[7];
        int volMaster = sp.getInt("sp_volume_master", 100);
        int volCanal0 = sp.getInt("sp_volume_canal_0", 0);
        int volCanal1 = sp.getInt("sp_volume_canal_1", 0);
        int volCanal2 = sp.getInt("sp_volume_canal_2", 0);
        int volCanal3 = sp.getInt("sp_volume_canal_3", 0);
        int volStatus = sp.getInt("sp_volume_status", 31);

        ByteUtils.writeBits(data, 1, 1, volMaster);
        ByteUtils.writeBits(data, 2, 2, volCanal0);
        ByteUtils.writeBits(data, 3, 3, volCanal1);
        ByteUtils.writeBits(data, 4, 4, volCanal2);
        ByteUtils.writeBits(data, 5, 5, volCanal3);
        ByteUtils.writeBits(data, 6, 6, volStatus);

        return data;
    }

    /**
     * Stores one output channel's limiter: threshold at index 1, limiterAtaque across 2 to 3,
     * limiterRelease across 4 to 5 and limiterAuto at 6; canal values outside 0 to 3 fall back to
     * out_0.
     */
    public static void saveLimiter(Context context, byte[] data, int canal) {
        String sp_main;

        switch (canal) {
            case 0:
                sp_main = "sp_limiter_canal_out_0";
                break;
            case 1:
                sp_main = "sp_limiter_canal_out_1";
                break;
            case 2:
                sp_main = "sp_limiter_canal_out_2";
                break;
            case 3:
                sp_main = "sp_limiter_canal_out_3";
                break;
            default:
                sp_main = "sp_limiter_canal_out_0";
                break;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        SharedPreferences.Editor spe = sp.edit();
        // Only the threshold and limiterAuto use a single position; limiterAtaque and
        // limiterRelease span two.
        int limiterThreshold = ByteUtils.readBits(data, 1, 1);
        int limiterAtaque = ByteUtils.readBits(data, 2, 3);
        int limiterRelease = ByteUtils.readBits(data, 4, 5);
        int limiterAuto = ByteUtils.readBits(data, 6, 6);

        spe.putInt("sp_limiter_threshold", limiterThreshold);
        spe.putInt("sp_limiter_ataque", limiterAtaque);
        spe.putInt("sp_limiter_release", limiterRelease);
        spe.putInt("sp_limiter_auto", limiterAuto);
        spe.commit();
    }

    /**
     * Builds a seven-byte array with the same channel mapping; unsaved fields default to threshold
     * 0, limiterAtaque 2, limiterRelease 32 and limiterAuto 0.
     */
    public static byte[] loadLimiter(Context context, int canal) {
        String sp_main;

        switch (canal) {
            case 0:
                sp_main = "sp_limiter_canal_out_0";
                break;
            case 1:
                sp_main = "sp_limiter_canal_out_1";
                break;
            case 2:
                sp_main = "sp_limiter_canal_out_2";
                break;
            case 3:
                sp_main = "sp_limiter_canal_out_3";
                break;
            default:
                sp_main = "sp_limiter_canal_out_0";
                break;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_main, 0);
        byte[] data = new byte[7];
        int limiterThreshold = sp.getInt("sp_limiter_threshold", 0);
        int limiterAtaque = sp.getInt("sp_limiter_ataque", 2);
        int limiterRelease = sp.getInt("sp_limiter_release", 32);
        int limiterAuto = sp.getInt("sp_limiter_auto", 0);

        ByteUtils.writeBits(data, 1, 1, limiterThreshold);
        ByteUtils.writeBits(data, 2, 3, limiterAtaque);
        ByteUtils.writeBits(data, 4, 5, limiterRelease);
        ByteUtils.writeBits(data, 6, 6, limiterAuto);

        return data;
    }

    /**
     * Stores four two-position delay fields back to back: channel n occupies indexes 1+2n and
     * 2+2n, so channel 2 is read from 5 to 6 and channel 3 from 7 to 8.
     */
    public static void saveDelay(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_delay_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        int delayCanal0 = ByteUtils.readBits(data, 1, 2);
        int delayCanal1 = ByteUtils.readBits(data, 3, 4);
        int delayCanal2 = ByteUtils.readBits(data, 5, 6);
        int delayCanal3 = ByteUtils.readBits(data, 7, 8);

        spe.putInt("sp_delay_canal_0", delayCanal0);
        spe.putInt("sp_delay_canal_1", delayCanal1);
        spe.putInt("sp_delay_canal_2", delayCanal2);
        spe.putInt("sp_delay_canal_3", delayCanal3);
        spe.commit();
    }

    public static byte[] loadDelay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_delay_main", 0);
        // Nine bytes leave room for the last field at indexes 7 to 8; all four delays default to
        // 0.
        byte[] data = new byte[9];
        int delayCanal0 = sp.getInt("sp_delay_canal_0", 0);
        int delayCanal1 = sp.getInt("sp_delay_canal_1", 0);
        int delayCanal2 = sp.getInt("sp_delay_canal_2", 0);
        int delayCanal3 = sp.getInt("sp_delay_canal_3", 0);

        ByteUtils.writeBits(data, 1, 2, delayCanal0);
        ByteUtils.writeBits(data, 3, 4, delayCanal1);
        ByteUtils.writeBits(data, 5, 6, delayCanal2);
        ByteUtils.writeBits(data, 7, 8, delayCanal3);

        return data;
    }

    /**
     * Phase for all channels is a single field at index 0, stored under one key.
     */
    public static void savePhase(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_fase_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        int faseCanais = ByteUtils.readBits(data, 0, 0);

        spe.putInt("sp_fase_canais", faseCanais);
        spe.commit();
    }

    /**
     * Returns a one-byte array with the saved phase value, or a value written from 0 if none was
     * saved.
     */
    public static byte[] loadPhase(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_fase_main", 0);
        byte[] data = new byte[1];
        int faseCanais = sp.getInt("sp_fase_canais", 0);

        ByteUtils.writeBits(data, 0, 0, faseCanais);

        return data;
    }

    /**
     * Stores freqFrequencia across indexes 1 to 2, freqGanho across 3 to 4 and freqStatus at 5.
     */
    public static void saveFrequency(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_freq_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        int freqFrequencia = ByteUtils.readBits(data, 1, 2);
        int freqGanho = ByteUtils.readBits(data, 3, 4);
        int freqStatus = ByteUtils.readBits(data, 5, 5);

        spe.putInt("sp_freq_frequencia", freqFrequencia);
        spe.putInt("sp_freq_ganho", freqGanho);
        spe.putInt("sp_freq_status", freqStatus);
        spe.commit();
    }

    /**
     * Builds a six-byte array; an unsaved freqFrequencia defaults to 1000, freqGanho to -450 and
     * freqStatus to 0.
     */
    public static byte[] loadFrequency(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_freq_main", 0);
        byte[] data = new byte[6];
        int freqFrequencia = sp.getInt("sp_freq_frequencia", 1000);
        int freqGanho = sp.getInt("sp_freq_ganho", -450);
        int freqStatus = sp.getInt("sp_freq_status", 0);

        ByteUtils.writeBits(data, 1, 2, freqFrequencia);
        ByteUtils.writeBits(data, 3, 4, freqGanho);
        ByteUtils.writeBits(data, 5, 5, freqStatus);

        return data;
    }

    /**
     * Stores varFreqInicial at indexes 1 to 2, varFreqFinal at 3 to 4, varFreqGanho at 5 to 6 and
     * varVelocidade at 7.
     */
    public static void saveSweep(Context context, byte[] data) {
        SharedPreferences sp = context.getSharedPreferences("sp_varredura_main", 0);
        SharedPreferences.Editor spe = sp.edit();
        int varFreqInicial = ByteUtils.readBits(data, 1, 2);
        int varFreqFinal = ByteUtils.readBits(data, 3, 4);
        int varFreqGanho = ByteUtils.readBits(data, 5, 6);
        int varVelocidade = ByteUtils.readBits(data, 7, 7);

        spe.putInt("sp_varredura_freq_inicial", varFreqInicial);
        spe.putInt("sp_varredura_freq_final", varFreqFinal);
        spe.putInt("sp_varredura_freq_ganho", varFreqGanho);
        spe.putInt("sp_varredura_velocidade", varVelocidade);
        spe.commit();
    }

    /**
     * Builds a nine-byte array, but the last index written is 7, so indexes 0 and 8 stay 0; the
     * defaults are 10, 22000, -450 and 2 for the four fields in order.
     */
    public static byte[] loadSweep(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_varredura_main", 0);
        byte[] data = new byte[9];
        int varFreqInicial = sp.getInt("sp_varredura_freq_inicial", 10);
        int varFreqFinal = sp.getInt("sp_varredura_freq_final", 22000);
        int varFreqGanho = sp.getInt("sp_varredura_freq_ganho", -450);
        int varVelocidade = sp.getInt("sp_varredura_velocidade", 2);

        ByteUtils.writeBits(data, 1, 2, varFreqInicial);
        ByteUtils.writeBits(data, 3, 4, varFreqFinal);
        ByteUtils.writeBits(data, 5, 6, varFreqGanho);
        ByteUtils.writeBits(data, 7, 7, varVelocidade);

        return data;
    }
}
