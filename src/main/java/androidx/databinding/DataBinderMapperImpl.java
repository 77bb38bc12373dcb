package androidx.databinding;

/**
 * The root registry DataBindingUtil loads. It lists the app's mapper, which brings in the mappers
 * it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.soltalor.launcher.DataBinderMapperImpl());
  }
}
