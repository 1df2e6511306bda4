package chain.modules.base.mule;

/** example class of the mule component */
public class Mule {
}
