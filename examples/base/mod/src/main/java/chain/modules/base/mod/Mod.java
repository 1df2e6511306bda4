package chain.modules.base.mod;

/** example class of the mod component */
public class Mod {
}
