package chain.modules.base.web;

/** example class of the web component */
public class Web {
}
