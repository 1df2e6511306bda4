package chain.modules.base.rest;

/** example class of the rest component */
public class Rest {
}
