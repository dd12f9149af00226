/*
 * The Forge mod class of tanya_demo.
 */
package cyou.rimuru.tanya.mc1201;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TanyaDemo.MOD_ID)
public class TanyaDemo {

    public static final String MOD_ID = "tanya_demo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
