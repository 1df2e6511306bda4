package chain.modules.base.core;

/** example class of the core component */
public class Core {
}
