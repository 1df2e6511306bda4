package chain.modules.base.tags;

/** example class of the tags component */
public class Tags {
}
