/*
 * Converts a value to a requested class for BeanMapper. It draws on a static, ordered converter
 * list shared by all instances, and on per-instance TypeReferences that give element types for
 * collection and map properties by name. convert first tries an enum match by constant name, then
 * rebuilds collections and maps element by element. After that it makes four passes over the list:
 * exact classes forward, exact backward, assignable forward, assignable backward. The static block
 * registers the built-ins in fixed order, ending with an Object/Object converter that matches any
 * non-primitive target in the assignable forward pass when nothing earlier does.
 */
package io.github.melrolor.bean.mapper;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public class ConverterManager {

    /**
     * Each pass in convert takes the first match, so a converter placed earlier wins.
     */
    private static final LinkedList<Converter> CONVERTERS = new LinkedList<>();
    /**
     * Filled by BeanMapper through getTypeReferences and looked up by property name.
     */
    private final List<TypeReference> typeReferences = new ArrayList<>();

    static {
        // Both directions use the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...].
        registerLast(Converter.of(Timestamp.class, String.class,
                (timestamp, stringClass) -> timestamp.toString(),
                (s, timestampClass) -> Timestamp.valueOf(s)));
        // The Long here is milliseconds since the epoch, as Timestamp.getTime and the
        // Timestamp(long) constructor use.
        registerLast(Converter.of(Timestamp.class, Long.class,
                (timestamp, longClass) -> timestamp.getTime(),
                (aLong, timestampClass) -> new Timestamp(aLong)));

        // longValue keeps only the low 64 bits, so a BigInteger outside the long range wraps
        // around.
        registerLast(Converter.of(BigInteger.class,Long.class,
                (bigInteger, longClass) ->bigInteger.longValue(),
                (aLong, bigIntegerClass) -> BigInteger.valueOf(aLong)));

        // Long.valueOf throws NumberFormatException on a non-numeric string, and convert does not
        // catch it.
        registerLast(Converter.of(Long.class, String.class, (aLong, stringClass) -> String.valueOf(aLong), (s, longClass) -> Long.valueOf(s)));

        // A final value is returned only when its class equals the target class, so an Integer
        // asked for as String gives null. A non-final value is copied into a new target-class
        // instance through BeanMapper.populate, so nested beans are copied, not shared; a failed
        // construction gives null.
        ConvertFunction<Object, Object> sameToSameConverter = new ConvertFunction<Object, Object>() {
            @Override
            public Object apply(Object o, Class<Object> objectClass) {
                //final modifier can not inherit.
                if (Modifier.isFinal(o.getClass().getModifiers())) {
                    if (o.getClass().equals(objectClass)) {
                        return o;
                    } else {
                        return null;
                    }
                }
                return ReflectionUtils.newInstance(objectClass).map(e -> {
                    BeanMapper.populate(o, e);
                    return e;
                }).orElse(null);
            }
        };
        // Both directions use the same function, so to and parse behave alike.
        registerLast(Converter.of(Object.class, Object.class, sameToSameConverter, sameToSameConverter));


    }

    static synchronized void registerLast(Converter converter) {
        CONVERTERS.add(converter);
    }

    static synchronized void registerFirst(Converter converter) {
        CONVERTERS.addFirst(converter);
    }


    /**
     * Builds a new collection of the same class, or returns null without a public no-arg
     * constructor. Each element is converted to the class of the property's type reference, or
     * kept as it is when the property has none.
     */
    @SuppressWarnings("unchecked")
    public <S, T> Collection<T> convertCollection(String propertyName, Collection<S> values) {
        // ReflectionUtils.newInstance needs a public no-arg constructor, which the list from
        // Arrays.asList lacks, so such input yields null.
        Optional<? extends Collection> collectionOptional = ReflectionUtils.newInstance(values.getClass());
        if (!collectionOptional.isPresent()) {
            return null;
        }
        Collection<T> collection = collectionOptional.get();
        for (S s : values) {
            TypeReference typeReference = getTypeReference(propertyName);
            // The lookup finds the same reference for every element, so all elements convert to
            // one class.
            collection.add(typeReference == null ? (T) s : this.convert(propertyName, s, typeReference.getTypeClass()));
        }
        return collection;
    }

    @SuppressWarnings("unchecked")
    public Map convertMap(String propertyName, Map values) {
        Optional<? extends Map> mapOptional = ReflectionUtils.newInstance(values.getClass());
        if (!mapOptional.isPresent()) {
            return null;
        }
        Map map = mapOptional.get();
        TypeReference typeReference = getTypeReference(propertyName);
        Set<Map.Entry> entrySet = values.entrySet();
        for (Map.Entry entry : entrySet) {
            // Keys and values are converted only when the property's reference parses to exactly
            // two type arguments, as in Map<String, Long>.
            Type[] types = typeReference == null ? new Type[]{} : ReflectionUtils.parseType(typeReference.getType());
            if (types.length == 2) {
                Type keyType = types[0];
                Type valueType = types[1];
                // Converts with an empty property name, so collections nested inside find no type
                // reference. loadClass throws BeanMapperException for a type name that is not a
                // loadable class, such as List<String>.
                Object keyValue = this.convert("", entry.getKey(), ReflectionUtils.loadClass(keyType.getTypeName()));
                Object mapValue = this.convert("", entry.getValue(), ReflectionUtils.loadClass(valueType.getTypeName()));
                map.put(keyValue, mapValue);

            } else {
                // Without a key and a value type to convert to, the entry is kept as it is.
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    private TypeReference getTypeReference(String propertyName) {
        // Matches fieldName exactly; the first reference added for a name wins, and none gives
        // null.
        return typeReferences.stream().filter(e -> propertyName.equals(e.fieldName)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public <S, T> T convert(String propertyName, S value, @NonNull Class<T> targetClass) {
        if (value == null) {
            return null;
        }
        // An enum value maps to the target's constant of the same name; a non-enum target or a
        // missing name is swallowed, and the later steps run. Constants with their own bodies have
        // an anonymous class for which isEnum is false, so they skip this step.
        if (value.getClass().isEnum()) {
            Enum enumValue = (Enum) value;
            try {
                return (T) Enum.valueOf((Class) targetClass, enumValue.name());
            } catch (Exception ignore) {
            }
        }
        // Collections and maps ignore targetClass and come back as the input's own concrete class,
        // or null.
        if (Collection.class.isAssignableFrom(value.getClass())) {
            return (T) convertCollection(propertyName, (Collection) value);
        }
        if (Map.class.isAssignableFrom(value.getClass())) {
            return (T) convertMap(propertyName, (Map) value);
        }

        // Strict passes need exact class equality, so a subclass value or a primitive target never
        // matches. For example, Timestamp to String uses the first converter's to, giving
        // timestamp.toString().
        Optional<Converter> aToBStrictConverterOptional = CONVERTERS.stream()
                .filter(e -> e.getAClass().equals(value.getClass()) && e.getBClass().equals(targetClass))
                .findFirst();
        if (aToBStrictConverterOptional.isPresent()) {
            return (T) aToBStrictConverterOptional.get().to(value, targetClass);
        }

        // Here the value is the converter's B class, so parse runs bFn; String to Long finds
        // Long/String and calls Long.valueOf.
        Optional<Converter> bToAStrictConverterOptional = CONVERTERS.stream()
                .filter(e -> e.getBClass().equals(value.getClass()) && e.getAClass().equals(targetClass))
                .findFirst();
        if (bToAStrictConverterOptional.isPresent()) {
            return (T) bToAStrictConverterOptional.get().parse(value, targetClass);
        }

        // Lax passes accept a value or target that is a subclass of the converter's classes.
        Optional<Converter> aToBLaxConverterOptional = CONVERTERS.stream()
                .filter(e -> e.getAClass().isAssignableFrom(value.getClass()) && e.getBClass().isAssignableFrom(targetClass))
                .findFirst();
        if (aToBLaxConverterOptional.isPresent()) {
            return (T) aToBLaxConverterOptional.get().to(value, targetClass);
        }
        Optional<Converter> bToALaxConverterOptional = CONVERTERS.stream()
                .filter(e -> e.getBClass().isAssignableFrom(value.getClass()) && e.getAClass().isAssignableFrom(targetClass))
                .findFirst();
        if (bToALaxConverterOptional.isPresent()) {
            return (T) bToALaxConverterOptional.get().parse(value, targetClass);
        }
        // Reached only for a primitive target class, since the Object/Object converter matches any
        // other in the lax forward pass; the value comes back unchanged under an unchecked cast.
        return (T) value;
    }

    /**
     * Returns the live list, so callers add references straight into it.
     */
    public List<TypeReference> getTypeReferences() {
        return typeReferences;
    }

}
