/*
 * The constructor registers one child mapper through addMapper, so every binding lookup this root
 * mapper answers is served by that child.
 */
package androidx.databinding;

/**
 * The app's root mapper, which DataBindingUtil loads: it hands every layout to the app module's
 * mapper, which collects the mappers of the other modules.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quadavio.cloud.endfield.DataBinderMapperImpl());
  }
}
